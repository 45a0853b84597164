package com.bytedance.msdk.api.splash;

/**
 * Stand-in for the Toutiao mediation SDK's splash listener (see TTSplashAd).
 */
public interface TTSplashAdListener {
    void onAdShow();

    void onAdClicked();

    void onAdDismiss();

    void onAdSkip();
}
