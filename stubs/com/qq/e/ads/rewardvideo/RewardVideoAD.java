package com.qq.e.ads.rewardvideo;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

import adsdk.PlainAdView;

/**
 * Stand-in for the GDT SDK's rewarded video (see com.qq.e.comm.managers.GDTADManager): loadAD
 * answers on the main thread loaded and cached, or an error for a position id that is not a
 * number; showAD puts a plain view over the activity it was made for (show, exposure; a tap is a
 * click; "Close" completes the video, rewards and closes).
 */
public class RewardVideoAD {
    private final Activity activity;
    private final String posId;
    private final RewardVideoADListener listener;
    private final boolean volumeOn;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener) {
        this(activity, posId, listener, true);
    }

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
        this.volumeOn = volumeOn;
    }

    public void loadAD() {
        PlainAdView.post(() -> {
            AdError error = AdError.checkPosition(posId);
            if (error != null) {
                listener.onError(error);
                return;
            }
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD() {
        PlainAdView.showFullScreen(activity, "GDT rewarded video " + posId, listener::onADClick, () -> {
            listener.onVideoComplete();
            listener.onReward(Collections.<String, Object>singletonMap("transId", posId));
            listener.onADClose();
        });
        listener.onADShow();
        listener.onADExpose();
    }
}
