package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK (com.bytedance.sdk.openadsdk; an ad network SDK that
 * can't be had here): init takes any app id and keeps the config; getAdManager makes the loaders
 * (TTAdNative), which answer on the main thread with ads that show a plain view, or with an error
 * (40006) for a code id that is not a number.
 */
public class TTAdSdk {
    private static TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }
}
