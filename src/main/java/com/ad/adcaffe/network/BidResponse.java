package com.ad.adcaffe.network;

import com.ad.adcaffe.Model.Ad;

/**
 * An ad won on the ad server, parked in CallbackRegistry under its placement until the ad view of
 * its format takes it.
 */
public class BidResponse {
    private final Ad ad;
    private final String waterfallLevel;

    public BidResponse(Ad ad, String waterfallLevel) {
        this.ad = ad;
        this.waterfallLevel = waterfallLevel;
    }

    public Ad getAd() {
        return ad;
    }

    /**
     * The ad's markup, null without an ad.
     */
    public String getAdm() {
        return ad != null ? ad.getAdm() : null;
    }
}
