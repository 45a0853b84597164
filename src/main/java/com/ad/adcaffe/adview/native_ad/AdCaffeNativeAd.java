package com.ad.adcaffe.adview.native_ad;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.download.BuyerClickHandler;
import com.ad.adcaffe.network.BidResponse;
import com.ad.adcaffe.network.CallbackRegistry;
import com.ad.adcaffe.network.TrackReporter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * A native ad: its assets (title, description, image, icon, call to action) for the app's own
 * views, which registerViewForInteraction turns into the ad's show and clicks.
 */
public class AdCaffeNativeAd implements AdCaffeAd {
    private final Context context;
    private final TrackReporter tracker;
    private final BuyerClickHandler downloader;
    private Ad ad;
    private double price;
    private String placementId = "";
    private NativeAdAdapter adapter;
    private NativeAdManager.NativeAdListener listener;

    public AdCaffeNativeAd(Context context) {
        this.context = context.getApplicationContext();
        tracker = new TrackReporter(this.context);
        downloader = new BuyerClickHandler(this.context, tracker);
    }

    /**
     * Takes the bid the ad server gave the placement (CallbackRegistry) and hands this ad, priced,
     * to listener; fails when there is none.
     */
    public void requestBid(String pid, BidRequestListener listener) {
        placementId = pid;
        BidResponse response = CallbackRegistry.getInstance().takeNative(pid);
        if (response == null || response.getAd() == null) {
            listener.onFail(new Exception("No native ad bid"));
            return;
        }
        ad = response.getAd();
        price = ad.price;
        listener.onResponse(this);
    }

    /**
     * Sends the win notices (buyertype 2), starts fetching the icon and image at the adapter's
     * sizes, and reports the ad loaded.
     */
    public void preload() {
        if (ad == null) {
            listener.onFail(new Exception("Bid not attached"));
            return;
        }
        tracker.reportNurls(ad);
        if (adapter != null) {
            try {
                if (ad.iconurl != null) {
                    Glide.with(context).load(ad.iconurl).preload(adapter.iconWidth, adapter.iconHeight);
                }
                if (ad.isadm != 1 && ad.imageurl != null) {
                    Glide.with(context).load(ad.imageurl).preload(adapter.imageWidth, adapter.imageHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.onAdLoaded(this);
    }

    /**
     * The ad is on screen in view: reports its show, and makes each of clickViews (and links in
     * webView, when the ad is markup) a click on it. progressBar shows while a buyertype 3 click
     * is followed through its redirects. The image views may be null.
     */
    public void registerViewForInteraction(View view, ImageView imageView, ImageView iconView, WebView webView,
                                           final ImageView progressBar, ArrayList<View> clickViews) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.handleClick(ad, new BuyerClickHandler.BuyerClickListener() {
                    @Override
                    public void onBuyerTypeThreeClick() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                listener.onAdClick();
            }
        };
        if (clickViews != null) {
            for (View clickView : clickViews) {
                clickView.setOnClickListener(clickListener);
            }
        }
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                private boolean clicked = false;

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean first = !clicked;
                    clicked = true;
                    if (first) {
                        listener.onAdClick();
                    }
                    return downloader.handleUrl(ad, url, first);
                }
            });
        }
        tracker.reportImpression(ad, "native", placementId);
        listener.onShow();
    }

    public void notifyLoss(String winner, String placementId, double price, String ext) {
        tracker.reportLoss(ad, winner, price);
    }

    public Ad getAd() {
        return ad;
    }

    public double getPrice() {
        return price;
    }

    public String getAdTitle() {
        return ad.title;
    }

    public String getDesc() {
        return ad.desc;
    }

    public String getImageUrl() {
        return ad.imageurl;
    }

    public String getIconUrl() {
        return ad.iconurl;
    }

    public String getCall_to_action() {
        return ad.call_to_action;
    }

    public void setAdapter(NativeAdAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListener(NativeAdManager.NativeAdListener listener) {
        this.listener = listener;
    }
}
