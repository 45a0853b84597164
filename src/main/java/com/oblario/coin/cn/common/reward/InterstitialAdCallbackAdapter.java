package com.oblario.coin.cn.common.reward;

/**
 * An InterstitialAdCallback that ignores what its subclass doesn't override.
 */
public abstract class InterstitialAdCallbackAdapter implements InterstitialAdCallback {
    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailed() {
    }
}
