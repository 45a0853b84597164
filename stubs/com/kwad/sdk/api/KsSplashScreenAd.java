package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import adsdk.PlainAdView;

/**
 * Stand-in for the Kuaishou ad SDK's splash ad (see KsAdSDK): its view, once on screen, reports
 * show start; a tap is a click; its "Close" button skips the ad.
 */
public class KsSplashScreenAd {
    private final long posId;

    KsSplashScreenAd(long posId) {
        this.posId = posId;
    }

    public interface SplashScreenAdInteractionListener {
        void onSkippedAd();

        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowStart();

        void onAdShowEnd();
    }

    public boolean isAdEnable() {
        return true;
    }

    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        View view = PlainAdView.create(context, "Kuaishou splash " + posId, listener::onAdClicked, listener::onSkippedAd);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShowStart();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }
}
