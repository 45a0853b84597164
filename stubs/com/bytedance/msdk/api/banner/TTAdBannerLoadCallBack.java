package com.bytedance.msdk.api.banner;

import com.bytedance.msdk.api.AdError;

/**
 * Stand-in for the Toutiao mediation SDK's banner load callback (see TTBannerViewAd).
 */
public interface TTAdBannerLoadCallBack {
    void onAdFailedToLoad(AdError error);

    void onAdLoaded();
}
