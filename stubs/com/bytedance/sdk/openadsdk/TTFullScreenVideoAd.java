package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import adsdk.PlainAdView;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK's full-screen video (see TTAdNative): shows a plain view
 * over the activity (show; a tap is a click; "Close" completes the video and closes).
 */
public class TTFullScreenVideoAd {
    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        PlainAdView.showFullScreen(activity, "Toutiao video " + codeId, () -> listener.onAdVideoBarClick(), () -> {
            listener.onVideoComplete();
            listener.onAdClose();
        });
        listener.onAdShow();
    }
}
