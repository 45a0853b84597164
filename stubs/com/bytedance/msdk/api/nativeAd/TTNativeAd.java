package com.bytedance.msdk.api.nativeAd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import adsdk.PlainAdView;

/**
 * Stand-in for the Toutiao mediation SDK's native ad (see TTUnifiedNativeAd): texts of its ad unit
 * id, no image URLs, a pre-eCPM of "0" (the stand-in has no prices). An express ad (image mode 5)
 * renders a plain view (render success, -1 x -2); a self-rendered one (image mode 3) reports a
 * registered view's tap as a click. The show comes once the rendered view or registered
 * container is on screen.
 */
public class TTNativeAd {
    private final Context context;
    private final String adUnitId;
    private final boolean express;
    private TTNativeAdListener listener;
    private View expressView;

    TTNativeAd(Context context, String adUnitId, boolean express) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.express = express;
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }

    public int getAdImageMode() {
        return express ? 5 : 3;
    }

    public String getTitle() {
        return "Toutiao mediation ad " + adUnitId;
    }

    public String getDescription() {
        return "Toutiao mediation description " + adUnitId;
    }

    public String getImageUrl() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public String getActionText() {
        return "";
    }

    public String getPackageName() {
        return null;
    }

    public void setTTNativeAdListener(TTNativeAdListener listener) {
        this.listener = listener;
    }

    public View getExpressView() {
        return expressView;
    }

    public void render() {
        if (!(listener instanceof TTNativeExpressAdListener)) {
            return;
        }
        final TTNativeExpressAdListener expressListener = (TTNativeExpressAdListener) listener;
        PlainAdView.post(() -> {
            if (!express) {
                expressListener.onRenderFail(null, "not an express ad", -1);
                return;
            }
            expressView = PlainAdView.create(context, getTitle(), () -> listener.onAdClick(), null);
            reportShow(expressView);
            expressListener.onRenderSuccess(expressView, -1, -2);
        });
    }

    /**
     * The views whose tap is a click (click and creative views alike); the binder is not used here.
     */
    public void registerView(ViewGroup container, List<View> clickViews, List<View> creativeViews, Object viewBinder) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClick());
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> listener.onAdClick());
        }
        reportShow(container);
    }

    private void reportShow(final View view) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                view.removeOnAttachStateChangeListener(this);
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void destroy() {
        listener = null;
        expressView = null;
    }
}
