package com.ad.adcaffe.network;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ad.adcaffe.adview.interstitial.InterstitialActivity;
import com.ad.adcaffe.download.BuyerClickHandler;

/**
 * Follows a click URL's redirects in a hidden WebView and opens where they lead: the first address
 * that is no web page (an app store, an app link), the page where they stop, or, when they take
 * longer than twice NetworkConstants.timeoutMillis, the last address reached.
 */
public class RedirectHandler {
    private final Context context;
    private InterstitialActivity.InterstitialHandler handler;
    private WebView webView;
    private String lastUrl;

    public RedirectHandler(Context context, InterstitialActivity.InterstitialHandler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void open(String url) {
        cancelPendingCallbacks();
        lastUrl = url;
        if (webView == null) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        lastUrl = url;
                        return false;
                    }
                    openTarget(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    openTarget(url);
                }
            });
        }
        webView.loadUrl(url);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openTarget(lastUrl);
            }
        }, NetworkConstants.timeoutMillis * 2L);
    }

    private void openTarget(String url) {
        cancelPendingCallbacks();
        stopWebViewLoading();
        BuyerClickHandler.openUrl(context, url);
    }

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
