package com.ad.adcaffe.network;

import android.util.Log;
import android.webkit.WebView;

import com.ad.adcaffe.adview.interstitial.InterstitialActivity;

public class RedirectHandler {
    private InterstitialActivity.InterstitialHandler handler;
    private WebView webView;

    /**
     * A null token removes every pending callback and message on the handler.
     */
    public void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * With no WebView, this only logs.
     */
    public void stopWebViewLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
        Log.i(NetworkConstants.logTag, "Redirect: Stop webview loading");
    }
}
