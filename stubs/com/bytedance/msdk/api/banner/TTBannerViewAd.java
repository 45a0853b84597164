package com.bytedance.msdk.api.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

import adsdk.PlainAdView;

/**
 * Stand-in for the Toutiao mediation SDK's banner (see TTAdsSdk): a load answers on the main
 * thread (an error for an ad unit id that is not a number); the banner view is a plain view that
 * reports its show once on screen, a tap as a click and, when the close button is allowed,
 * "Close" as the close (the view leaves its parent). Pre-eCPM "0": the stand-in has no prices.
 */
public class TTBannerViewAd {
    private final Activity activity;
    private final String adUnitId;
    private boolean allowShowCloseBtn;
    private TTAdBannerListener listener;
    private ViewGroup bannerView;

    public TTBannerViewAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /** Refreshing is not done by the stand-in. */
    public void setRefreshTime(int seconds) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowShowCloseBtn = allow;
    }

    public void setTTAdBannerListener(TTAdBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdSlot slot, final TTAdBannerLoadCallBack callback) {
        PlainAdView.post(() -> {
            AdError error = AdError.check(adUnitId);
            if (error != null) {
                callback.onAdFailedToLoad(error);
                return;
            }
            bannerView = PlainAdView.create(activity, "Toutiao mediation banner " + adUnitId, () -> listener.onAdClicked(),
                    allowShowCloseBtn ? () -> {
                        if (bannerView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                        }
                        listener.onAdClosed();
                    } : null);
            bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    bannerView.removeOnAttachStateChangeListener(this);
                    listener.onAdShow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            callback.onAdLoaded();
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }
}
