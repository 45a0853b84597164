package com.baidu.mobads;

/**
 * Stand-in for the Baidu mobile ads SDK's splash listener (see k; the SDK's own short names).
 */
public interface l {
    void onADLoaded();

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String reason);
}
