package com.bytedance.msdk.api.reward;

/**
 * Stand-in for the Toutiao mediation SDK's reward (see TTRewardAd): whether it was verified.
 */
public class RewardItem {
    private final boolean verified;

    RewardItem(boolean verified) {
        this.verified = verified;
    }

    public boolean rewardVerify() {
        return verified;
    }
}
