package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the Tencent ad network SDK (GDT, com.qq.e), an ad network SDK that can't be had
 * here: its start takes any app id; its ads (com.qq.e.ads.*) show plain views.
 */
public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        this.appId = appId;
        return appId != null && !appId.isEmpty();
    }
}
