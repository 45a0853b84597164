package com.bytedance.msdk.api;

import android.content.Context;

/**
 * Stand-in for the Toutiao ad mediation SDK (com.bytedance.msdk; an ad network SDK that can't be
 * had here): initialize takes any app id and keeps the config.
 */
public class TTAdsSdk {
    private static TTAdConfig config;

    public static void initialize(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }
}
