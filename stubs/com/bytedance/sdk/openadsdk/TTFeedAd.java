package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK's feed ad (see TTNativeAd): an image ad, so it has no
 * video view.
 */
public class TTFeedAd extends TTNativeAd {
    TTFeedAd(String codeId) {
        super(codeId);
    }

    public View getAdView() {
        return null;
    }
}
