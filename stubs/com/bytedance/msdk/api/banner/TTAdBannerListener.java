package com.bytedance.msdk.api.banner;

/**
 * Stand-in for the Toutiao mediation SDK's banner listener (see TTBannerViewAd).
 */
public interface TTAdBannerListener {
    void onAdShow();

    void onAdClicked();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
