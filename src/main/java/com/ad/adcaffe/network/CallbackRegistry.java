/*
 * Parks a BidResponse per ad id until a consumer collects it, in five separate categories: banner,
 * interstitial, splash, native and video. Each category has its own map and its own lock object,
 * so work on one category never waits on another. A put replaces any earlier response for the same
 * id. A take returns the response and drops it in one locked step, and a has checks without
 * removing.
 */
package com.ad.adcaffe.network;

import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry {
    private Map<String, BidResponse> pendingBanners;
    private Map<String, BidResponse> pendingInterstitials;
    private Map<String, BidResponse> pendingSplashes;

    private Map<String, BidResponse> pendingNatives;
    private Map<String, BidResponse> pendingVideos;

    /**
     * One monitor per category, and take, put and has of a category all lock the same one. A has
     * followed by a take can still find the entry gone if another thread takes it between the two
     * calls.
     */
    private final Object bannerLock = new Object();
    private final Object interstitialLock = new Object();
    private final Object splashLock = new Object();
    private final Object nativeLock = new Object();
    private final Object videoLock = new Object();
    private static volatile CallbackRegistry instance = null;

    /**
     * Double-checked locking on the volatile field creates the shared instance on the first call.
     */
    public static CallbackRegistry getInstance() {

        try {
            if (instance == null) {
                synchronized (CallbackRegistry.class) {
                    if (instance == null) {
                        instance = new CallbackRegistry();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Because this constructor is public, code can build registries apart from getInstance, each
     * with its own empty maps, and the shared instance never sees their responses.
     */
    public CallbackRegistry() {
        pendingBanners = new HashMap<>();
        pendingInterstitials = new HashMap<>();
        pendingSplashes = new HashMap<>();

        pendingNatives = new HashMap<>();
        pendingVideos = new HashMap<>();
    }

    /**
     * Returns null when no response is held for adid; a second take for the same id also returns
     * null, because the first one removed the entry.
     */
    public BidResponse takeBanner(String adid) {
        synchronized (bannerLock) {
            BidResponse ad = pendingBanners.get(adid);
            pendingBanners.remove(adid);
            return ad;
        }
    }

    public void putBanner(String adid, BidResponse callback) {
        synchronized (bannerLock) {
            pendingBanners.put(adid, callback);
        }
    }

    /**
     * Only reads: a response stays until takeBanner, and a key mapped to a null response reads as
     * absent.
     */
    public Boolean hasBanner(String adid) {
        synchronized (bannerLock) {
            BidResponse ad = pendingBanners.get(adid);
            return ad != null;
        }
    }

    public void putInterstitial(String adid, BidResponse callback) {
        synchronized (interstitialLock) {
            pendingInterstitials.put(adid, callback);
        }
    }

    public BidResponse takeInterstitial(String adid) {
        synchronized (interstitialLock) {
            BidResponse ad = pendingInterstitials.get(adid);
            pendingInterstitials.remove(adid);
            return ad;
        }
    }

    public void putVideo(String adid, BidResponse callback) {
        synchronized (videoLock) {
            pendingVideos.put(adid, callback);
        }
    }

    public BidResponse takeVideo(String adid) {
        synchronized (videoLock) {
            BidResponse ad = pendingVideos.get(adid);
            pendingVideos.remove(adid);
            return ad;
        }
    }

    public void putSplash(String adid, BidResponse callback) {
        synchronized (splashLock) {
            pendingSplashes.put(adid, callback);
        }
    }

    public BidResponse takeSplash(String adid) {
        synchronized (splashLock) {
            BidResponse ad = pendingSplashes.get(adid);
            pendingSplashes.remove(adid);
            return ad;
        }
    }

    public void putNative(String adid, BidResponse callback) {
        synchronized (nativeLock) {
            pendingNatives.put(adid, callback);
        }
    }

    /**
     * Like hasBanner, a check only. The native entry stays until takeNative.
     */
    public Boolean hasNative(String adid) {
        synchronized (nativeLock) {
            BidResponse ad = pendingNatives.get(adid);
            return ad != null;
        }
    }

    public BidResponse takeNative(String adid) {
        synchronized (nativeLock) {
            BidResponse ad = pendingNatives.get(adid);
            pendingNatives.remove(adid);
            return ad;
        }
    }

}
