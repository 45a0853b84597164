package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import adsdk.PlainAdView;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK's ad loader (see TTAdSdk): answers on the main thread
 * with one ad for the slot's code id, or with an error (40006) for one that is not a number.
 */
public class TTAdNative {
    static final int INVALID_CODE_ID = 40006;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    private static boolean invalid(AdSlot slot) {
        return slot.codeId == null || !slot.codeId.matches("[0-9]+");
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        PlainAdView.post(() -> {
            if (invalid(slot)) {
                listener.onError(INVALID_CODE_ID, "invalid code id " + slot.codeId);
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(slot.codeId));
            listener.onFullScreenVideoCached();
        });
    }

    private void loadExpressAds(final AdSlot slot, final NativeExpressAdListener listener) {
        PlainAdView.post(() -> {
            if (invalid(slot)) {
                listener.onError(INVALID_CODE_ID, "invalid code id " + slot.codeId);
                return;
            }
            listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot.codeId)));
        });
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener);
    }

    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        PlainAdView.post(() -> {
            if (invalid(slot)) {
                listener.onError(INVALID_CODE_ID, "invalid code id " + slot.codeId);
                return;
            }
            listener.onNativeAdLoad(Collections.singletonList(new TTNativeAd(slot.codeId)));
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        PlainAdView.post(() -> {
            if (invalid(slot)) {
                listener.onError(INVALID_CODE_ID, "invalid code id " + slot.codeId);
                return;
            }
            listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(slot.codeId)));
        });
    }

    public void loadDrawFeedAd(final AdSlot slot, final DrawFeedAdListener listener) {
        PlainAdView.post(() -> {
            if (invalid(slot)) {
                listener.onError(INVALID_CODE_ID, "invalid code id " + slot.codeId);
                return;
            }
            listener.onDrawFeedAdLoad(Collections.singletonList(new TTDrawFeedAd(slot.codeId)));
        });
    }
}
