package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Kuaishou ad SDK's native ad (see KsAdSDK): a single-image ad (material type 2)
 * with texts of its ad position and no image URL; the views registered for interaction report a
 * tap as a click, and the root, once on screen, its show.
 */
public class KsNativeAd {
    private final long posId;
    private KsAppDownloadListener downloadListener;

    KsNativeAd(long posId) {
        this.posId = posId;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }

    public void setDownloadListener(KsAppDownloadListener listener) {
        downloadListener = listener;
    }

    public int getMaterialType() {
        return 2;
    }

    public String getAppName() {
        return "Kuaishou app " + posId;
    }

    public String getAdDescription() {
        return "Kuaishou native ad " + posId;
    }

    public String getAdSource() {
        return "Kuaishou";
    }

    public String getActionDescription() {
        return "";
    }

    public String getAppIconUrl() {
        return "";
    }

    public List<KsImage> getImageList() {
        return Collections.singletonList(new KsImage(""));
    }

    /**
     * The ad's logo: a small solid mark.
     */
    public Bitmap getSdkLogo() {
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.rgb(255, 80, 0));
        return logo;
    }

    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return null;
    }

    public void registerViewForInteraction(final ViewGroup root, List<View> views, final AdInteractionListener listener) {
        for (View view : views) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                root.removeOnAttachStateChangeListener(this);
                listener.onAdShow(KsNativeAd.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
