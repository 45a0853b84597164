package com.baidu.mobads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import adsdk.PlainAdView;

/**
 * Stand-in for the Baidu mobile ads SDK's splash ad (see j; the SDK's own short names): made with
 * the container, it loads and, on the main thread, shows a plain view in the container (loaded,
 * present; a tap is a click when clicks are allowed; "Close" removes it and dismisses), or fails
 * for an ad place id that is not a number.
 */
public class k {

    public k(final Activity activity, final ViewGroup container, final l listener, final String adPlaceId, final boolean canClick) {
        PlainAdView.post(() -> {
            if (adPlaceId == null || !adPlaceId.matches("[0-9]+")) {
                listener.onAdFailed("invalid adPlaceId " + adPlaceId);
                return;
            }
            final View[] shown = new View[1];
            shown[0] = PlainAdView.create(activity, "Baidu splash " + adPlaceId, () -> {
                if (canClick) {
                    listener.onAdClick();
                }
            }, () -> {
                container.removeView(shown[0]);
                listener.onAdDismissed();
            });
            listener.onADLoaded();
            container.addView(shown[0]);
            listener.onAdPresent();
        });
    }
}
