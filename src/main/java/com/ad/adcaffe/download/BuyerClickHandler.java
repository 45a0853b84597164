package com.ad.adcaffe.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.interstitial.InterstitialActivity;
import com.ad.adcaffe.network.RedirectHandler;
import com.ad.adcaffe.network.TrackReporter;
import com.ad.adcaffe.network.TrackUrlBuilder;

/**
 * What a click on an ad does: sends its click trackers and opens its target, by the buyer type.
 */
public class BuyerClickHandler {
    private final Context context;
    private final TrackReporter tracker;
    private RedirectHandler redirectHandler;

    public interface BuyerClickListener {
        /**
         * A buyertype 3 click target is being followed through its redirects.
         */
        void onBuyerTypeThreeClick();
    }

    public BuyerClickHandler(Context context, TrackReporter tracker) {
        this.context = context.getApplicationContext();
        this.tracker = tracker;
    }

    /**
     * A click on the ad's image: the click trackers go out, then the ad's deeplink opens, else its
     * clickurl; a buyertype 3 clickurl is followed through its redirects (RedirectHandler).
     */
    public void handleClick(Ad ad, BuyerClickListener listener) {
        reportClicks(ad);
        if (openDeeplink(ad) || ad.clickurl == null || ad.clickurl.isEmpty()) {
            return;
        }
        if (ad.buyertype == 3) {
            if (listener != null) {
                listener.onBuyerTypeThreeClick();
            }
            if (redirectHandler == null) {
                redirectHandler = new RedirectHandler(context, new InterstitialActivity.InterstitialHandler());
            }
            redirectHandler.open(ad.clickurl);
        } else {
            openUrl(context, ad.clickurl);
        }
    }

    /**
     * A link followed in the ad's markup: the click trackers go with the first one, and the link
     * opens outside the ad. True when it did, so the WebView does not load it itself.
     */
    public boolean handleUrl(Ad ad, String url, boolean firstClick) {
        if (firstClick) {
            reportClicks(ad);
        }
        return openUrl(context, url);
    }

    private void reportClicks(Ad ad) {
        if (ad.clicktracers == null) {
            return;
        }
        for (String url : TrackUrlBuilder.getClickTrackers(ad)) {
            tracker.reportClick(url, ad.buyertype == 3);
        }
    }

    private boolean openDeeplink(Ad ad) {
        if (ad.deeplink == null || ad.deeplink.isEmpty()) {
            return false;
        }
        if (openUrl(context, ad.deeplink)) {
            tracker.reportDeeplinkOpen(ad);
            return true;
        }
        tracker.reportDeeplinkFallback(ad);
        return false;
    }

    /**
     * Opens url in the app that handles it (browser, app store, the app of an app link). False
     * when none does.
     */
    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
