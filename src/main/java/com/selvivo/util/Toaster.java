/*
 * Posts toast requests to BackgroundExecutor, where ToastHelper shows them and an optional
 * afterShow hook then runs in the same task.
 */
package com.selvivo.util;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.tormerio.app.framework.HSApplication;
import com.selvivo.R;

public class Toaster {

    public static final int TOAST_LAYOUT = R.layout.gem_mine_toast;
    /**
     * False here, so -1 is passed and ToastHelper's positive-id check keeps the default toast
     * view.
     */
    private static boolean useCustomLayout = false;
    private static Runnable afterShow;

    public static void showRes(@StringRes final int resId) {
        showResWithDuration(resId, Toast.LENGTH_SHORT);
    }

    public static void showResWithDuration(@StringRes final int resId, final int duration) {
        // The string is resolved on the caller's thread before the request is posted.
        showTextWithDuration(HSApplication.getContext().getString(resId), duration);
    }

    public static void showText(final String text) {
        showTextWithDuration(text, Toast.LENGTH_SHORT);
    }

    public static void showTextWithDuration(final String text, final int duration) {

        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(text, duration, useCustomLayout ? TOAST_LAYOUT : -1);
                if (afterShow != null) {
                    afterShow.run();
                }
            }
        });
    }
}
