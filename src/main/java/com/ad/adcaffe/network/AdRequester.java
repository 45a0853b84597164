/*
 * Holds an application context, a TrackReporter made with it, and a Gson; refresh goes through
 * load, and AdPool calls destroy or release when one of its queues runs low.
 */
package com.ad.adcaffe.network;

import android.content.Context;

import com.ad.adcaffe.adview.banner.BannerView;
import com.google.gson.Gson;

public class AdRequester {
    private Context context;
    private TrackReporter reporter;
    private Gson gson;

    public interface Listener {
    }


    public AdRequester(Context context) {
        this.context = context.getApplicationContext();
        reporter = new TrackReporter(this.context);
        gson = new Gson();
    }

    public void destroy() {

    }

    public void release() {

    }

    public void load() {

    }

    public void refresh() {
        load();
    }

    public void loadBanner(BannerView bannerView, String publisherId, String adid) {

    }

}
