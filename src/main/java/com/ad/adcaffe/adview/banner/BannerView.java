package com.ad.adcaffe.adview.banner;

import android.content.Context;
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
 * A banner: takes its placement's bid, then shows the ad in itself.
 */
public class BannerView extends AdCaffeView implements AdCaffeAd {
    private final TrackReporter tracker;
    private final BuyerClickHandler downloader;
    private Ad ad;
    private double price;
    private String placementId = "";
    private boolean adLoaded = false;
    private BannerAdListener listener;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tracker = new TrackReporter(mContext);
        downloader = new BuyerClickHandler(mContext, tracker);
        isInitSuccess = true;
    }

    /**
     * Takes the bid the ad server gave the placement (CallbackRegistry) and hands this banner,
     * priced, to listener; fails when there is none.
     */
    public void requestBid(String pid, BidRequestListener listener) {
        placementId = pid;
        BidResponse response = CallbackRegistry.getInstance().takeBanner(pid);
        if (response == null || response.getAd() == null) {
            listener.onFail(new Exception("No banner ad bid"));
            return;
        }
        ad = response.getAd();
        price = ad.price;
        listener.onResponse(this);
    }

    /**
     * Sends the win notices (buyertype 2) and reports the ad loaded.
     */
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
        showCreative(ad, downloader, new Runnable() {
            @Override
            public void run() {
                listener.onClick(BannerView.this);
            }
        });
        tracker.reportImpression(ad, "banner", placementId);
        listener.onShow(this);
    }

    public void notifyLoss(String winner, String placementId, double price, String ext) {
        tracker.reportLoss(ad, winner, price);
    }

    public double getPrice() {
        return price;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public interface BannerAdListener {
        void onLoaded(BannerView view);

        void onShow(BannerView view);

        void onClick(BannerView view);

        void onFail(Exception e);

        void onNoAdAvailable(BannerView view);
    }
}
