package com.bytedance.msdk.api.reward;

/**
 * Stand-in for the Toutiao mediation SDK's rewarded video listener (see TTRewardAd).
 */
public interface TTRewardedAdListener {
    void onRewardVerify(RewardItem item);

    void onRewardedAdShow();

    void onRewardClick();

    void onRewardedAdClosed();

    void onVideoComplete();

    void onVideoError();

    void onSkippedVideo();
}
