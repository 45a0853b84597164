package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK's draw (full-screen feed) ad (see TTFeedAd): keeps
 * whether a tap may pause its video.
 */
public class TTDrawFeedAd extends TTFeedAd {
    private boolean canInterruptVideoPlay;

    TTDrawFeedAd(String codeId) {
        super(codeId);
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        canInterruptVideoPlay = canInterrupt;
    }
}
