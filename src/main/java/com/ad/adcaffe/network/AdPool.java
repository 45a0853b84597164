/*
 * Keeps per-process queues of ready ads and hands them out in arrival order, creating one shared
 * pool only in the app's main process. Each queue is a synchronized list, and every read or change
 * below also runs under the pool's own monitor, so a size check and the removal that follows
 * cannot interleave with another caller. When a poll leaves a queue nearly empty, the pool calls
 * into its AdRequester: destroy for video, release for interstitial.
 */
package com.ad.adcaffe.network;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.utils.AdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdPool {
    private static volatile AdPool instance = null;
    private Context context;
    private AdRequester requester;
    private List<Ad> nativeAds;
    private List<Ad> interstitialAds;
    private List<Ad> rewardedAds;
    private List<Ad> videoAds;

    private ContentResolver contentResolver;

    /**
     * Returns null in any process whose name differs from the package name, so callers must check
     * the result; otherwise a double-checked lock on the volatile field builds the pool once.
     */
    public static AdPool getInstance(Context context) {
        if (!AdUtils.getProcessName().equals(context.getPackageName())) {
            Log.i(NetworkConstants.logTag, "not main process. wont create ad pool");
            return null;
        }
        try {
            if (instance == null) {
                synchronized (AdPool.class) {
                    if (instance == null) {
                        instance = new AdPool(context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    private AdPool(Context context) {
        // Keeping the application context stops the long-lived singleton from holding on to an
        // Activity passed in.
        this.context = context.getApplicationContext();
        requester = new AdRequester(AdCaffeManager.getInstance(this.context).getContext());
        nativeAds = Collections.synchronizedList(new ArrayList<Ad>());
        interstitialAds = Collections.synchronizedList(new ArrayList<Ad>());
        rewardedAds = Collections.synchronizedList(new ArrayList<Ad>());
        videoAds = Collections.synchronizedList(new ArrayList<Ad>());
        contentResolver = this.context.getContentResolver();
    }

    /**
     * Takes the head of the video queue. With three queued it returns the first and leaves two;
     * with two it leaves one and calls destroy; on an empty queue it calls destroy and returns
     * null.
     */
    public Ad pollVideoAd() {
        try {
            synchronized (this) {
                if (videoAds != null && videoAds.size() > 0) {
                    Ad ad = videoAds.get(0);
                    videoAds.remove(0);
                    if (videoAds.size() < 2) {
                        requester.destroy();
                    }
                    return ad;
                } else if (videoAds != null) {
                    requester.destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    public void addInterstitialAd(Ad ad) {
        try {
            synchronized (this) {
                if (interstitialAds != null) {
                    interstitialAds.add(ad);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads under the same monitor as add and poll, so the count matches the queue between those
     * calls.
     */
    public int getInterstitialCount() {
        try {
            synchronized (this) {
                if (interstitialAds != null) {
                    return interstitialAds.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same shape as pollVideoAd for interstitials, but it calls release, and it also logs when the
     * queue is empty.
     */
    public Ad pollInterstitialAd() {
        try {
            synchronized (this) {
                if (interstitialAds != null && interstitialAds.size() > 0) {
                    Ad ad = interstitialAds.get(0);
                    interstitialAds.remove(0);
                    if (interstitialAds.size() < 2) {
                        requester.release();
                    }
                    return ad;
                } else if (interstitialAds != null) {
                    requester.release();
                    Log.i(NetworkConstants.logTag, "fetchInterstitial");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }
}
