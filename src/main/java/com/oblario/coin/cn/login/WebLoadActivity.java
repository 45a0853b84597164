/*
 * In-app browser for one URL and one toolbar title, passed through the intent extras set by start.
 * onCreate binds the web view, progress bar and error view, then configures the WebView and loads
 * the page. The WebViewClient callbacks switch between those three views and share the loadFailed
 * flag, so the end of a load shows either the content or the error view.
 */
package com.oblario.coin.cn.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oblario.coin.cn.FlowerBaseActivity;
import com.richflower.coin.cn.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class WebLoadActivity extends FlowerBaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView errorView;

    private String url;
    private int titleRes;
    /**
     * The error callbacks set this flag and each page start clears it. onPageFinished reads it
     * because that callback fires even after a failed load.
     */
    private final AtomicBoolean loadFailed = new AtomicBoolean(false);

    public static void start(Context context, String url, int titleRes) {
        Intent intent = new Intent(context, WebLoadActivity.class);
        intent.putExtra("WEB_LOAD_URL", url);
        intent.putExtra("WEB_LOAD_TITLE", titleRes);
        context.startActivity(intent);
    }

    /**
     * A missing title extra falls back to 0, which setupToolbar treats as no title; a missing URL
     * leaves url null.
     */
    private void readIntentExtras() {
        url = getIntent().getStringExtra("WEB_LOAD_URL");
        titleRes = getIntent().getIntExtra("WEB_LOAD_TITLE", 0);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        // Only a positive value is used as a string resource; 0 leaves the title untouched.
        if (titleRes > 0) {
            toolbar.setTitle(titleRes);
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The loading view is shown before the request. If loadUrl throws, the trace is printed and
     * the progress bar stays visible.
     */
    private void loadPage() {
        showLoading();
        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showLoading() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showContent() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }
    
    private void showError() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
    
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);// Android 5.0+ 可以加载HTTP和HTTPS混合的页面
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A load that reported an error ends on the error view. Otherwise the page is
                // revealed here rather than at page start.
                if (loadFailed.get()) {
                    showError();
                } else {
                    showContent();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Resetting here keeps a failure from an earlier navigation from hiding the next
                // page.
                loadFailed.set(false);
                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // compareAndSet only turns false into true, so repeated errors leave the flag set.
                // The error view appears at once instead of waiting for onPageFinished.
                loadFailed.compareAndSet(false, true);
                showError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Unlike onReceivedError, this callback does not switch views itself; it relies on
                // onPageFinished reading the set flag.
                loadFailed.compareAndSet(false, true);
                // Pages with certificate errors are never loaded
                if (handler != null) {
                    try {
                        handler.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three views must be bound before configureWebView and loadPage, because both of them
        // use these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_load);
        webView = findViewById(R.id.web_content_view);
        progressBar = findViewById(R.id.web_loading_view);
        errorView = findViewById(R.id.web_error_view);
        readIntentExtras();
        setupToolbar();
        configureWebView();
        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
