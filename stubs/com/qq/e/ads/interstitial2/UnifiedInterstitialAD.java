package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import adsdk.PlainAdView;

/**
 * Stand-in for the GDT SDK's interstitial (see com.qq.e.comm.managers.GDTADManager): a load
 * answers on the main thread (received; for full-screen video also cached), or with an error for
 * a position id that is not a number; show puts a plain view over the activity it was made for
 * (opened, exposure; a tap is a click, "Close" closes it).
 */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private VideoOption videoOption;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    private void load(final boolean video) {
        PlainAdView.post(() -> {
            AdError error = AdError.checkPosition(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            listener.onADReceive();
            if (video) {
                listener.onVideoCached();
            }
        });
    }

    public void show() {
        showFullScreenAD(activity);
    }

    public void showFullScreenAD(Activity activity) {
        PlainAdView.showFullScreen(activity, "GDT interstitial " + posId, listener::onADClicked, listener::onADClosed);
        listener.onADOpened();
        listener.onADExposure();
    }

    public void destroy() {
    }
}
