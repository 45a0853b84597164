package com.bytedance.msdk.api.interstitial;

import com.bytedance.msdk.api.AdError;

/**
 * Stand-in for the Toutiao mediation SDK's interstitial load callback (see TTInterstitialAd).
 */
public interface TTInterstitialAdLoadCallback {
    void onInterstitialLoad();

    void onInterstitialLoadFail(AdError error);
}
