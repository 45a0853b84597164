package com.qq.e.ads.nativ;

/**
 * Stand-in for the GDT SDK's video preload listener (see NativeUnifiedADData.preloadVideo).
 */
public interface VideoPreloadListener {
    void onVideoCached();

    void onVideoCacheFailed(int code, String msg);
}
