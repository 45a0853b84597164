package com.kwad.sdk.api;

import java.util.Collections;

import adsdk.PlainAdView;

/**
 * Stand-in for the Kuaishou ad SDK's load manager (see KsAdSDK): answers a request on the main
 * thread, with one ad for a valid ad position, else with an error (40004) for one that is not
 * (0 or less).
 */
public class KsLoadManager {
    static final int INVALID_POSITION = 40004;

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(java.util.List<KsFullScreenVideoAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(java.util.List<KsRewardVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(java.util.List<KsNativeAd> ads);
    }

    private static boolean answerError(final KsScene scene, final ErrorCallback callback) {
        if (scene.posId > 0) {
            return false;
        }
        PlainAdView.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(INVALID_POSITION, "invalid posId " + scene.posId);
            }
        });
        return true;
    }

    private interface ErrorCallback {
        void onError(int code, String msg);
    }

    public void loadFullScreenVideoAd(final KsScene scene, final FullScreenVideoAdListener listener) {
        if (!answerError(scene, listener::onError)) {
            PlainAdView.post(() -> listener.onFullScreenVideoAdLoad(Collections.singletonList(new KsFullScreenVideoAd(scene.posId))));
        }
    }

    public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
        if (!answerError(scene, listener::onError)) {
            PlainAdView.post(() -> listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd(scene.posId))));
        }
    }

    public void loadNativeAd(final KsScene scene, final NativeAdListener listener) {
        if (!answerError(scene, listener::onError)) {
            PlainAdView.post(() -> listener.onNativeAdLoad(Collections.singletonList(new KsNativeAd(scene.posId))));
        }
    }

    public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
        if (!answerError(scene, listener::onError)) {
            PlainAdView.post(() -> listener.onSplashScreenAdLoad(new KsSplashScreenAd(scene.posId)));
        }
    }
}
