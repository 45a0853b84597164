/*
 * Stages of one interstitial attempt reported to the caller: shown, clicked, closed or failed.
 */
package com.oblario.coin.cn.common.reward;

/**
 *
 *插页广告广告过程
 */
public interface InterstitialAdCallback {
    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdFailed();
}
