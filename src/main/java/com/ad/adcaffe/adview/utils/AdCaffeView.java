package com.ad.adcaffe.adview.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.download.BuyerClickHandler;
import com.bumptech.glide.Glide;

/**
 * Base of the ad views: a layout that shows its format's ad in itself.
 */
public class AdCaffeView extends RelativeLayout {
    /**
     * The application context, so an ad view kept for later never holds an Activity.
     */
    protected Context mContext;
    protected AdType type;
    /**
     * False when the view could not be set up; the ad then answers every call with a failure.
     */
    protected boolean isInitSuccess = false;

    public AdCaffeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
    }

    /**
     * Shows the ad in this view, in place of what it showed: its markup (isadm 1) in a WebView,
     * else its image. A click, on the image or on a link of the markup, goes to downloader; the
     * first also runs onClick.
     */
    protected void showCreative(final Ad ad, final BuyerClickHandler downloader, final Runnable onClick) {
        removeAllViews();
        if (ad.isadm == 1) {
            WebView webView = new WebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.setWebViewClient(new WebViewClient() {
                private boolean clicked = false;

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean first = !clicked;
                    clicked = true;
                    if (first) {
                        onClick.run();
                    }
                    return downloader.handleUrl(ad, url, first);
                }
            });
            WebViewUtils.loadAdm(webView, ad.adm);
            addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            try {
                Glide.with(mContext).load(ad.imageurl).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setOnClickListener(new OnClickListener() {
                private boolean clicked = false;

                @Override
                public void onClick(android.view.View v) {
                    downloader.handleClick(ad, null);
                    if (!clicked) {
                        clicked = true;
                        onClick.run();
                    }
                }
            });
            addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }
}
