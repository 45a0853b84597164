package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the GDT SDK's native ad root view (see com.qq.e.comm.managers.GDTADManager): the
 * frame a self-rendered ad's layout is bound in (NativeUnifiedADData.bindAdToView).
 */
public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }
}
