package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import adsdk.PlainAdView;

/**
 * Stand-in for the GDT SDK's splash ad (see com.qq.e.comm.managers.GDTADManager): fetchAndShowIn
 * answers on the main thread, with an error for a position id that is not a number, else by
 * loading and showing the ad's plain view in the container (loaded, present, exposure); a tap is
 * a click, its "Close" button (skip) dismisses it.
 */
public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        PlainAdView.post(new Runnable() {
            @Override
            public void run() {
                AdError error = AdError.checkPosition(posId);
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
                final ViewGroup[] view = new ViewGroup[1];
                view[0] = PlainAdView.create(activity, "GDT splash " + posId, listener::onADClicked, () -> {
                    container.removeView(view[0]);
                    listener.onADDismissed();
                });
                container.addView(view[0]);
                listener.onADPresent();
                listener.onADExposure();
            }
        });
    }
}
