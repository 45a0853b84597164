package com.bytedance.msdk.api.fullVideo;

/**
 * Stand-in for the Toutiao mediation SDK's full-screen video listener (see TTFullVideoAd).
 */
public interface TTFullVideoAdListener {
    void onFullVideoAdShow();

    void onFullVideoAdClick();

    void onFullVideoAdClosed();

    void onVideoComplete();

    void onVideoError();

    void onSkippedVideo();
}
