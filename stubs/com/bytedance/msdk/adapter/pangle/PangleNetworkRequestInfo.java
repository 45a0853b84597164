package com.bytedance.msdk.adapter.pangle;

/**
 * Stand-in for the Toutiao mediation SDK's fallback request to Pangle (see
 * com.bytedance.msdk.api.splash.TTSplashAd): the Pangle app id and ad id it keeps.
 */
public class PangleNetworkRequestInfo {
    final String appId;
    final String adId;

    public PangleNetworkRequestInfo(String appId, String adId) {
        this.appId = appId;
        this.adId = adId;
    }
}
