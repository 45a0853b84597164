package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT SDK's interstitial listener (see UnifiedInterstitialAD).
 */
public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onVideoCached();

    void onNoAD(AdError error);

    void onADOpened();

    void onADLeftApplication();

    void onADExposure();

    void onADClicked();

    void onADClosed();
}
