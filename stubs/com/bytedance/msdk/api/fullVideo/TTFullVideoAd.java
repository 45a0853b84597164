package com.bytedance.msdk.api.fullVideo;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

import adsdk.PlainAdView;

/**
 * Stand-in for the Toutiao mediation SDK's full-screen video (see TTAdsSdk): a load answers on the
 * main thread, loaded then cached (an error for an ad unit id that is not a number); showFullAd
 * puts a plain view over the activity (show; a tap is a click; "Close" completes the video and
 * closes). Pre-eCPM "0": the stand-in has no prices.
 */
public class TTFullVideoAd {
    private final String adUnitId;

    public TTFullVideoAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadFullAd(AdSlot slot, final TTFullVideoAdLoadCallback callback) {
        PlainAdView.post(() -> {
            AdError error = AdError.check(adUnitId);
            if (error != null) {
                callback.onFullVideoLoadFail(error);
                return;
            }
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        });
    }

    public void showFullAd(Activity activity, final TTFullVideoAdListener listener) {
        PlainAdView.showFullScreen(activity, "Toutiao mediation video " + adUnitId, listener::onFullVideoAdClick, () -> {
            listener.onVideoComplete();
            listener.onFullVideoAdClosed();
        });
        listener.onFullVideoAdShow();
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }

    public void destroy() {
    }
}
