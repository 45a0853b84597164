package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import adsdk.PlainAdView;

/**
 * Stand-in for the GDT SDK's express ad view (see com.qq.e.comm.managers.GDTADManager): render
 * puts the ad's plain view in it; on screen it reports its exposure, a tap a click, its "Close"
 * button the close.
 */
public class NativeExpressADView extends FrameLayout {
    private final ADSize size;
    private final String title;
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, String title, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.title = title;
        this.listener = listener;
    }

    public void render() {
        if (listener == null || getChildCount() > 0) {
            return;
        }
        addView(PlainAdView.create(getContext(), title, () -> {
            if (listener != null) {
                listener.onADClicked(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onADClosed(this);
            }
        }), new LayoutParams(size.width, ViewGroup.LayoutParams.WRAP_CONTENT));
        listener.onRenderSuccess(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onADExposure(this);
        }
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
