package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import adsdk.PlainAdView;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK's express ad (see TTAdNative): its view (the title; a
 * tap is a click; on screen, the show); render() reports it rendered; showInteractionExpressAd
 * shows the ad over the activity (show; a tap is a click; "Close" dismisses); destroy() stops its
 * reports.
 */
public class TTNativeExpressAd {
    private final String codeId;
    private ExpressAdInteractionListener listener;
    private View view;
    private boolean destroyed;

    TTNativeExpressAd(Context context, String codeId) {
        this.codeId = codeId;
        view = PlainAdView.create(context, "Toutiao ad " + codeId, () -> {
            if (!destroyed && listener != null) {
                listener.onAdClicked(view, 0);
            }
        }, null);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!destroyed && listener != null) {
                    listener.onAdShow(v, 0);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The ad's view: its title, a tap on which is a click; once on screen it reports the show.
     */
    public View getExpressAdView() {
        return view;
    }

    public void render() {
        PlainAdView.post(() -> {
            if (!destroyed && listener != null) {
                listener.onRenderSuccess(view, 0, 0);
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        PlainAdView.showFullScreen(activity, "Toutiao ad " + codeId, () -> {
            if (!destroyed && listener != null) {
                listener.onAdClicked(null, 0);
            }
        }, () -> {
            if (!destroyed && listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        });
        if (listener != null) {
            listener.onAdShow(null, 0);
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
