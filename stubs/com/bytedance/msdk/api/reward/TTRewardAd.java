package com.bytedance.msdk.api.reward;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

import adsdk.PlainAdView;

/**
 * Stand-in for the Toutiao mediation SDK's rewarded video (see TTAdsSdk): a load answers on the
 * main thread, loaded then cached (an error for an ad unit id that is not a number);
 * showRewardAd puts a plain view over the activity (show; a tap is a click; "Close" completes the
 * video, verifies the reward and closes). Pre-eCPM "0": the stand-in has no prices.
 */
public class TTRewardAd {
    private final String adUnitId;

    public TTRewardAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadRewardAd(AdSlot slot, final TTRewardedAdLoadCallback callback) {
        PlainAdView.post(() -> {
            AdError error = AdError.check(adUnitId);
            if (error != null) {
                callback.onRewardVideoLoadFail(error);
                return;
            }
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        });
    }

    public void showRewardAd(Activity activity, final TTRewardedAdListener listener) {
        PlainAdView.showFullScreen(activity, "Toutiao mediation rewarded video " + adUnitId, listener::onRewardClick, () -> {
            listener.onVideoComplete();
            listener.onRewardVerify(new RewardItem(true));
            listener.onRewardedAdClosed();
        });
        listener.onRewardedAdShow();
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
