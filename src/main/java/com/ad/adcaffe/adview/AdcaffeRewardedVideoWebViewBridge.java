package com.ad.adcaffe.adview;

/**
 * What a rewarded video's markup calls through the JavaScript interface "adcaffejava".
 */
public interface AdcaffeRewardedVideoWebViewBridge {
    void onReward();

    void onPlayEnd();

    void showClose();
}
