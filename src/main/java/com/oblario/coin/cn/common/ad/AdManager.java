package com.oblario.coin.cn.common.ad;

import net.vallara.ads.rewarded.RewardedVideoManager;

/**
 * The app's ads once an activity is registered with the SDK: the rewarded slot gets an ad ready.
 */
public final class AdManager {
    public static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public void init() {
        RewardedVideoManager.getInstance().preload(1, AdConfig.getInstance().getPlacement("reward"));
    }
}
