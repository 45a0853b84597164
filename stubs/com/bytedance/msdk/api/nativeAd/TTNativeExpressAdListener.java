package com.bytedance.msdk.api.nativeAd;

import android.view.View;

/**
 * Stand-in for the Toutiao mediation SDK's listener of a rendered (express) native ad (see
 * TTNativeAd.render).
 */
public interface TTNativeExpressAdListener extends TTNativeAdListener {
    void onRenderSuccess(View view, float width, float height);

    void onRenderFail(View view, String message, int code);
}
