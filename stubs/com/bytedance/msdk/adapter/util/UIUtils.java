package com.bytedance.msdk.adapter.util;

import android.content.Context;

/**
 * Stand-in for the Toutiao mediation SDK's screen helper: the screen width in pixels.
 */
public class UIUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
