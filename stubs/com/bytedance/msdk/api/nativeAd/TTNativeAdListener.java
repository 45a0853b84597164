package com.bytedance.msdk.api.nativeAd;

/**
 * Stand-in for the Toutiao mediation SDK's native ad listener (see TTUnifiedNativeAd).
 */
public interface TTNativeAdListener {
    void onAdShow();

    void onAdClick();
}
