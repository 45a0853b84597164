package com.bytedance.msdk.api.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

import adsdk.PlainAdView;

/**
 * Stand-in for the Toutiao mediation SDK's interstitial (see TTAdsSdk): a load answers on the main
 * thread (an error for an ad unit id that is not a number); showAd puts a plain view over the
 * activity (show; a tap is a click; "Close" closes). Pre-eCPM "0": the stand-in has no prices.
 */
public class TTInterstitialAd {
    private final String adUnitId;
    private TTInterstitialAdListener listener;

    public TTInterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdSlot slot, final TTInterstitialAdLoadCallback callback) {
        PlainAdView.post(() -> {
            AdError error = AdError.check(adUnitId);
            if (error != null) {
                callback.onInterstitialLoadFail(error);
            } else {
                callback.onInterstitialLoad();
            }
        });
    }

    public void setTTAdInterstitialListener(TTInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        PlainAdView.showFullScreen(activity, "Toutiao mediation interstitial " + adUnitId,
                () -> listener.onInterstitialAdClick(), () -> listener.onInterstitialClosed());
        listener.onInterstitialShow();
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }

    public void destroy() {
        listener = null;
    }
}
