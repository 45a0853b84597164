/*
 * Fires tracking URLs for impressions, clicks, video break, end and reward points, deeplinks,
 * nurls and losses as asynchronous GETs. Each report method pulls its URL list from an Ad, returns
 * quietly when that list is missing, and sends each entry through reportUrl. trackDelayed stores
 * any send that fails at the network level in TrackStorage, keyed by the current time, and
 * resendDelayedTracks later replays and removes those entries.
 */
package com.ad.adcaffe.network;

import android.content.Context;
import android.os.Handler;

import com.ad.adcaffe.Model.Ad;
import net.vallara.common.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TrackReporter {
    private Context context;

    public TrackReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    private void reportUrls(final ArrayList<String> urls) {

        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                reportUrl(url);
            }
        }
    }

    private void reportUrl(final String url) {
        // Any HTTP response, even an error status, counts as delivered and is only closed. Only
        // onFailure, such as a timeout or a lost connection, stores the URL for a retry.
        TrackHttpClient.getInstance().sendGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log(NetworkConstants.logTag, "okhttp report failed,url: " + url + "; e" + e.toString());
                trackDelayed(url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.log(NetworkConstants.logTag, "okhttp report success,url: " + url);
                response.close();
            }
        });
    }

    public void reportProgress(int duration, float position, float duration2, String impid, String appid) {
    }

    public void reportBreakTracers(Ad ad) {
        if (ad == null || ad.videotracers == null || ad.videotracers.breaktracer == null || ad.videotracers.breaktracer.isEmpty()) {
            return;
        }
        // One timestamp serves every break tracer of the call, so all the URLs carry the same
        // value; URLs of 19 characters or fewer are sent unchanged.
        long time_stamp = System.currentTimeMillis();
        for (String url : ad.videotracers.breaktracer) {
            String final_url = url;
            if (url.length() > 19) {
                final_url = url.replace("${CLIENT_TIMESTAMP}", time_stamp + "");
            }
            reportUrl(final_url);
        }
    }


    /**
     * publisherid fills the {placementid} slot of each impression tracker built by
     * TrackUrlBuilder.
     */
    public void reportImpression(Ad ad, String placementtype, String publisherid) {
        ArrayList<String> final_tracers = TrackUrlBuilder.getImpressionTrackers(ad, context.getApplicationContext(), publisherid);
        for(String tracer:final_tracers) {
            reportUrl(tracer);
        }
    }

    public void trackDelayed(String url) {
        Logger.log(NetworkConstants.logTag, "track delay:" + url);
        TrackStorage.init(context);
        final int delays = TrackStorage.getInstance(context).count();
        // With 20 or more stored entries the whole store is emptied first, so after this put it
        // holds at most 20: for example, 19 stored becomes 20, while 20 becomes 1.
        if (delays > 19) {
            TrackStorage.getInstance(context).clear();
        }
        // Two failures in the same millisecond share a key, and the later URL overwrites the
        // earlier one.
        TrackStorage.getInstance(context).put(System.currentTimeMillis() + "", url);
    }


    /**
     * Sends again every tracker URL kept by trackDelayed; each is taken out of the store before
     * its send, and a send that fails again stores it anew.
     */
    public void resendDelayedTracks() {
        TrackStorage storage = TrackStorage.getInstance(context);
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            storage.remove(entry.getKey());
            // Non-string values are removed without being sent.
            if (entry.getValue() instanceof String) {
                reportUrl((String) entry.getValue());
            }
        }
    }

    /**
     * Tells the ad server that the ad lost the auction to winner at price (ad.lurl, with
     * {winner} and {price} filled). An ad without a loss URL sends nothing.
     */
    public void reportLoss(Ad ad, String winner, double price) {
        if (ad == null || ad.lurl == null || ad.lurl.isEmpty()) {
            return;
        }
        try {
            // URLEncoder form-encodes the winner, so "a b" becomes "a+b", and a null winner
            // becomes empty; the price uses Double's string form, so 1.5 stays "1.5".
            reportUrl(ad.lurl.replace("{winner}", URLEncoder.encode(winner == null ? "" : winner, "UTF-8"))
                    .replace("{price}", String.valueOf(price)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void reportClick(final String click_track_url, final boolean needRedirect) {
        Logger.log(NetworkConstants.logTag, "click_track_url: " + click_track_url + "; needRedirect=" + needRedirect);
        // click_track_url must be non-null, since length() is called on it; needRedirect is only
        // logged.
        if (click_track_url.length() < 1) {
            return;
        }
        reportUrl(click_track_url);
    }

    public void reportEndTracers(Ad ad) {
        if (ad == null || ad.videotracers == null || ad.videotracers.endtracer == null || ad.videotracers.endtracer.isEmpty()) {
            return;
        }
        ArrayList<String> urls = ad.videotracers.endtracer;
        reportUrls(urls);
    }

    public void reportRewardTracers(Ad ad) {
        if (ad == null || ad.videotracers == null || ad.videotracers.rewardtracer == null || ad.videotracers.rewardtracer.isEmpty()) {
            return;
        }
        ArrayList<String> urls = ad.videotracers.rewardtracer;
        reportUrls(urls);
    }

    public void reportDeeplinkOpen(final Ad ad) {
        if (ad == null || ad.deeplinktracers == null || ad.deeplinktracers.open_url_app == null || ad.deeplinktracers.open_url_app.isEmpty()) {
            return;
        }
        reportUrls(ad.deeplinktracers.open_url_app);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. After 5000 ms, an app in the background counts as the deeplink having
        // opened and sends dpl_success; otherwise it sends dpl_failed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdCaffeManager.getInstance(context).isAppBackground()) {
                    reportUrls(ad.deeplinktracers.dpl_success);
                } else {
                    reportUrls(ad.deeplinktracers.dpl_failed);
                }
            }
        }, 5000);
    }

    public void reportDeeplinkFallback(final Ad ad) {
        if (ad == null || ad.deeplinktracers == null || ad.deeplinktracers.open_fallback_url == null || ad.deeplinktracers.open_fallback_url.isEmpty()) {
            return;
        }
        reportUrls(ad.deeplinktracers.open_fallback_url);
    }

    public void reportNurls(final Ad ad) {
        if (ad == null) {
            return;
        }

        // Only ads whose buyertype equals 2 send their nurls, and a null list sends nothing.
        if (ad.buyertype == 2 && ad.nurls != null) {
            for (String nurl : ad.nurls) {
                reportUrl(nurl);
            }
        }
    }

}
