package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

import adsdk.PlainAdView;

/**
 * Stand-in for the Toutiao mediation SDK's splash (see TTAdsSdk): a load answers on the main
 * thread within its timeout (an error for an ad unit id that is not a number); showAd puts a plain
 * view in the container (show; a tap is a click; "Close" leaves the container and skips).
 * Pre-eCPM "0": the stand-in has no prices.
 */
public class TTSplashAd {
    private final Activity activity;
    private final String adUnitId;
    private TTSplashAdListener listener;

    public TTSplashAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * The fallback request (the network's app and ad id to try when the mediation config is
     * missing) is not needed here: the stand-in always has its config.
     */
    public void loadAd(AdSlot slot, PangleNetworkRequestInfo fallback, final TTSplashAdLoadCallback callback, int timeoutMillis) {
        PlainAdView.post(() -> {
            AdError error = AdError.check(adUnitId);
            if (error != null) {
                callback.onSplashAdLoadFail(error);
            } else {
                callback.onSplashAdLoadSuccess();
            }
        });
    }

    public void showAd(final ViewGroup container) {
        final ViewGroup[] view = new ViewGroup[1];
        view[0] = PlainAdView.create(activity, "Toutiao mediation splash " + adUnitId, () -> listener.onAdClicked(), () -> {
            container.removeView(view[0]);
            listener.onAdSkip();
        });
        container.addView(view[0]);
        listener.onAdShow();
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }
}
