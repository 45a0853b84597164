package com.baidu.mobads;

import android.app.Activity;

import adsdk.PlainAdView;

/**
 * Stand-in for the Baidu mobile ads SDK's interstitial ad (see j): made for an ad place, b() loads
 * it and answers the current listener on the main thread: ready, or failed for an ad place
 * id that is not a number; a(Activity) shows a plain view over the activity (present; a tap is a
 * click, "Close" dismisses it).
 */
public class g_2 {
    private final String adPlaceId;
    private h_2 listener;
    private boolean ready;
    private boolean destroyed;

    public g_2(Activity activity, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void b() {
        PlainAdView.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (adPlaceId == null || !adPlaceId.matches("[0-9]+")) {
                listener.onAdFailed("invalid adPlaceId " + adPlaceId);
                return;
            }
            ready = true;
            listener.onAdReady();
        });
    }

    public void a(h_2 listener) {
        this.listener = listener;
    }

    /**
     * Whether the ad has loaded and can show.
     */
    public boolean a() {
        return ready && !destroyed;
    }

    public void a(Activity activity) {
        PlainAdView.showFullScreen(activity, "Baidu interstitial " + adPlaceId, () -> listener.onAdClick(this), () -> listener.onAdDismissed());
        listener.onAdPresent();
    }

    public void c() {
        destroyed = true;
    }
}
