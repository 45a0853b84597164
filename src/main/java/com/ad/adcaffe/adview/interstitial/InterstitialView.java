package com.ad.adcaffe.adview.interstitial;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.utils.AdCaffeView;
import com.ad.adcaffe.download.BuyerClickHandler;
import com.ad.adcaffe.network.BidResponse;
import com.ad.adcaffe.network.CallbackRegistry;
import com.ad.adcaffe.network.TrackReporter;

/**
 * An interstitial: takes its placement's bid; showAd shows it full screen in InterstitialActivity.
 */
public class InterstitialView extends AdCaffeView implements AdCaffeAd {
    private final TrackReporter tracker;
    private final BuyerClickHandler downloader;
    private Ad ad;
    private double price;
    private String placementId = "";
    private boolean adLoaded = false;
    private InterstitialAdListener listener;

    public InterstitialView(Context context) {
        this(context, null);
    }

    public InterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tracker = new TrackReporter(mContext);
        downloader = new BuyerClickHandler(mContext, tracker);
        isInitSuccess = true;
    }

    /**
     * Takes the bid the ad server gave the placement (CallbackRegistry) and hands this
     * interstitial, priced, to listener; fails when there is none.
     */
    public void requestBid(String pid, BidRequestListener listener) {
        placementId = pid;
        BidResponse response = CallbackRegistry.getInstance().takeInterstitial(pid);
        if (response == null || response.getAd() == null) {
            listener.onFail(new Exception("No interstitial ad bid"));
            return;
        }
        ad = response.getAd();
        price = ad.price;
        listener.onResponse(this);
    }

    public void preload() {
        if (ad == null) {
            listener.onFail(new Exception("Bid not attached"));
            return;
        }
        tracker.reportNurls(ad);
        adLoaded = true;
        listener.onLoaded(this);
    }

    public void showAd() {
        if (!adLoaded) {
            listener.onNoAdAvailable(this);
            return;
        }
        InterstitialActivity.interstitialView = this;
        Intent intent = new Intent(mContext, InterstitialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Called by InterstitialActivity once this view is on its screen.
     */
    void display() {
        showCreative(ad, downloader, new Runnable() {
            @Override
            public void run() {
                listener.onClick(InterstitialView.this);
            }
        });
        tracker.reportImpression(ad, "interstitial", placementId);
        listener.onShow(this);
    }

    /**
     * Called by InterstitialActivity when its close button is pressed.
     */
    void dismiss() {
        release();
        listener.onDismiss(this);
    }

    /**
     * Drops the ad; the view can't be shown any more.
     */
    public void release() {
        adLoaded = false;
    }

    public void notifyLoss(String winner, String placementId, double price, String ext) {
        tracker.reportLoss(ad, winner, price);
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public double getPrice() {
        return price;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public interface InterstitialAdListener {
        void onLoaded(InterstitialView ad);

        void onFail(Exception e);

        void onNoAdAvailable(InterstitialView ad);

        void onDismiss(InterstitialView ad);

        void onClick(InterstitialView ad);

        void onShow(InterstitialView ad);
    }
}
