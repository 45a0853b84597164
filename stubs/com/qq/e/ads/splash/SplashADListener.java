package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT SDK's splash ad listener (see SplashAD).
 */
public interface SplashADListener {
    void onADDismissed();

    void onADPresent();

    void onADTick(long millisUntilFinished);

    void onADClicked();

    void onNoAD(AdError error);

    void onADLoaded(long expireTimestamp);

    void onADExposure();
}
