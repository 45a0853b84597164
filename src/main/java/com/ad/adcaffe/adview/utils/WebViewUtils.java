package com.ad.adcaffe.adview.utils;

import android.webkit.WebView;

public class WebViewUtils {

    /**
     * Shows an ad's markup (Ad.adm) as an HTML page of its own.
     */
    public static void loadAdm(WebView webView, String adm) {
        webView.loadDataWithBaseURL(null, adm, "text/html", "UTF-8", null);
    }
}
