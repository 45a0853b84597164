package com.bytedance.msdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adsdk.PlainAdView;

/**
 * Stand-in for the Toutiao ad mediation SDK (com.bytedance.msdk; an ad network SDK that can't be
 * had here): initialize takes any app id and keeps the config; its config counts as loaded from
 * then on, and the config callbacks registered before are told (on the main thread).
 */
public class TTAdsSdk {
    private static TTAdConfig config;
    private static final List<TTSettingConfigCallback> configCallbacks = new ArrayList<>();

    public static void initialize(Context context, TTAdConfig adConfig) {
        final List<TTSettingConfigCallback> waiting;
        synchronized (configCallbacks) {
            config = adConfig;
            waiting = new ArrayList<>(configCallbacks);
            configCallbacks.clear();
        }
        for (final TTSettingConfigCallback callback : waiting) {
            PlainAdView.post(callback::configLoad);
        }
    }

    public static boolean configLoadSuccess() {
        synchronized (configCallbacks) {
            return config != null;
        }
    }

    public static void registerConfigCallback(TTSettingConfigCallback callback) {
        synchronized (configCallbacks) {
            if (config == null) {
                configCallbacks.add(callback);
                return;
            }
        }
        PlainAdView.post(callback::configLoad);
    }
}
