package com.bytedance.msdk.api.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

import java.util.ArrayList;
import java.util.List;

import adsdk.PlainAdView;

/**
 * Stand-in for the Toutiao mediation SDK's native ad loader (see TTAdsSdk): answers on the main
 * thread with the slot's count of ads of its ad unit id, or with an error for an id that is not a
 * number.
 */
public class TTUnifiedNativeAd {
    private final Context context;
    private final String adUnitId;

    public TTUnifiedNativeAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(final AdSlot slot, final TTNativeAdLoadCallback callback) {
        PlainAdView.post(() -> {
            AdError error = AdError.check(adUnitId);
            if (error != null) {
                callback.onAdLoadedFial(error);
                return;
            }
            List<TTNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(new TTNativeAd(context, adUnitId, slot.getAdStyleType() == AdSlot.TYPE_EXPRESS_AD));
            }
            callback.onAdLoaded(ads);
        });
    }
}
