package com.baidu.mobads;

/**
 * Stand-in for the Baidu mobile ads SDK's interstitial listener (see g_2).
 */
public interface h_2 {
    void onAdReady();

    void onAdPresent();

    void onAdClick(g_2 ad);

    void onAdFailed(String reason);

    void onAdDismissed();
}
