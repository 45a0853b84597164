package com.oblario.coin.cn.common.ad;

/**
 * Whether an ad of the app is loading: NativeAdLoader marks it while it loads a rewarded ad;
 * an express ad's answer (loaded, failed, shown) ends it.
 */
public final class AdLoadingTracker {
    public static final AdLoadingTracker INSTANCE = new AdLoadingTracker();

    private volatile boolean loading;

    private AdLoadingTracker() {
    }

    void start() {
        loading = true;
    }

    public void reset() {
        loading = false;
    }
}
