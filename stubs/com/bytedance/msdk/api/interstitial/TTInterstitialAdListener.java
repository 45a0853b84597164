package com.bytedance.msdk.api.interstitial;

/**
 * Stand-in for the Toutiao mediation SDK's interstitial listener (see TTInterstitialAd).
 */
public interface TTInterstitialAdListener {
    void onAdLeftApplication();

    void onAdOpened();

    void onInterstitialAdClick();

    void onInterstitialClosed();

    void onInterstitialShow();
}
