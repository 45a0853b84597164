package com.ad.adcaffe.adview.native_ad;

/**
 * Holds what an AdCaffeNativeAd reports.
 */
public class NativeAdManager {

    public interface NativeAdListener {
        void onAdLoaded(AdCaffeNativeAd ad);

        void onFail(Exception e);

        void onNoAdAvailable();

        void onShow();

        void onAdClick();
    }
}
