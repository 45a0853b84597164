package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * Stand-in for the GDT SDK's self-rendered ad (see NativeUnifiedAD): an image ad (pattern type 1,
 * no app download) with texts of its position id and no image URL. Bound to a view, the click views
 * report a tap as a click and the root, once on screen, the exposure.
 */
public class NativeUnifiedADData {
    private final String posId;
    private NativeADEventListener listener;
    private boolean destroyed;

    NativeUnifiedADData(String posId) {
        this.posId = posId;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return "GDT native ad " + posId;
    }

    public String getDesc() {
        return "GDT native description " + posId;
    }

    public String getImgUrl() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public int getAdPatternType() {
        return 1;
    }

    public void preloadVideo(VideoPreloadListener listener) {
        listener.onVideoCacheFailed(0, "no video");
    }

    public void bindAdToView(Context context, final NativeAdContainer root, FrameLayout.LayoutParams logoParams, List<View> clickViews) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    if (listener != null && !destroyed) {
                        listener.onADClicked();
                    }
                });
            }
        }
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                root.removeOnAttachStateChangeListener(this);
                if (listener != null && !destroyed) {
                    listener.onADExposed();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
