package com.baidu.mobads;

import android.app.Activity;
import android.widget.FrameLayout;

import org.json.JSONObject;

import adsdk.PlainAdView;

/**
 * Stand-in for the Baidu mobile ads SDK's banner view (see j; the SDK's own short names): made for
 * an ad place, it loads once its listener is set and answers on the main thread ready, or failed
 * for an ad place id that is not a number; on screen it reports the show, a tap is a click; a()
 * destroys it.
 */
public class c_2 extends FrameLayout {
    private final String adPlaceId;
    private d_2 listener;
    private boolean destroyed;

    public c_2(Activity activity, String adPlaceId) {
        super(activity);
        this.adPlaceId = adPlaceId;
        addView(PlainAdView.create(activity, "Baidu banner " + adPlaceId, () -> {
            if (listener != null && !destroyed) {
                listener.onAdClick(new JSONObject());
            }
        }, null));
    }

    public void setListener(d_2 listener) {
        this.listener = listener;
        PlainAdView.post(() -> {
            if (destroyed) {
                return;
            }
            if (adPlaceId == null || !adPlaceId.matches("[0-9]+")) {
                listener.onAdFailed("invalid adPlaceId " + adPlaceId);
                return;
            }
            listener.onAdReady(this);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && !destroyed) {
            listener.onAdShow(new JSONObject());
        }
    }

    public void a() {
        destroyed = true;
    }
}
