package com.ad.adcaffe.adview;

/**
 * Answer to requestBid of an ad: the ad holding its bid (price), or why there is none.
 */
public interface BidRequestListener {
    void onResponse(AdCaffeAd ad);

    void onFail(Exception e);
}
