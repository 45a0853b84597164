/*
 * Runs a splash ad waterfall in which one candidate loads at a time. The constructor takes
 * candidates from the first cached ad group. startTimeout arms an overall timer and starts the
 * StrategyFetcher, whose onComplete, posted to the main thread, may replace or extend the
 * candidates and then start showCandidate at index 0. Each candidate loads into its own
 * FrameLayout in the container; when one fails, the container is cleared and the next candidate is
 * tried, and the first success is reported to the listener. notifyFailure sets finished, which
 * blocks later loads and the loaded, shown and dismissed callbacks. destroy cancels the timer and
 * releases the current ad and the fetcher.
 */
package net.vallara.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.SplashAd;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.common.device.AdEventLogger;
import net.vallara.ads.common.device.EtlProto;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.autopilot.task.HandlerTimer;
import net.vallara.ads.load.PlacementConfig;
import net.vallara.ads.load.strategy.StrategyFetcher;

/**
 * Worker of splash ad. Splash runs through all mediated sources, and only one ad is shown.
 */
@SuppressWarnings("all")
class SplashAdWorker implements StrategyFetcher.ResultCallback {
    private PlacementConfig adConfig;
    private SplashAdListener listener;

    private SplashAd currentAd;

    private Activity activity;
    private ViewGroup container;

    private StrategyFetcher adapterLoader;
    private HandlerTimer timer;

    private PlacementConfig.AdGroup strategy;
    /**
     * Set only by notifyFailure and never reset. Clicks are still forwarded after it is set.
     */
    private boolean finished = false;

    /**
     * Tried in list order from index 0. refreshStrategy replaces the list, and other methods
     * change it in place.
     */
    private List<AdConfig> candidates;

    /**
     * Gets one vendor record for each candidate attempted, whether it loaded or failed, for
     * AdEventLogger.logRequest. It is created in loadCandidate, so it is still null if logging
     * happens before any candidate has loaded.
     */
    private ArrayList<EtlProto.RequestInfo> etlVendors;
    private String adChance;


    private String adTitle;
    private String adDesc;















    /**
     * With a null adConfig, adapterLoader stays null and refreshStrategy leaves strategy null, so
     * startTimeout then fails with error 2.
     */
    SplashAdWorker(Activity activity, String adChance, ViewGroup container,
                   PlacementConfig adConfig, SplashAdListener listener) {
        this.adConfig = adConfig;
        this.adChance = adChance;
        this.listener = listener;
        this.activity = activity;
        this.container = container;

        if (adConfig != null) {
            adapterLoader = new StrategyFetcher(activity, this.adConfig);
            adapterLoader.setListener(this);
        }

        refreshStrategy();
    }


    /**
     * Load and show the ad of the candidate at the given index.
     *
     * @param candidateIndex
     */
    private void showCandidate(final int candidateIndex) {
        // A candidate whose SplashAd cannot be created is skipped by recursing to the next index.
        // Example with three candidates where index 1 is unsupported: 0 fails, 1 is skipped, and 2
        // is loaded. When none remain, the request is logged and error 11 is reported.
        if (finished) {
            return;
        }

        AdConfig onlineConfig = candidates.get(candidateIndex);
        SplashAd splashAd = SplashAd.createAcbSplashAd(onlineConfig);
        if (splashAd != null) {
            loadCandidate(splashAd, candidateIndex);
        } else {
            final int next = candidateIndex + 1;
            if (next < candidates.size()) {
                showCandidate(next);
            } else {
                try {
                    AdEventLogger.logRequest(adConfig, adapterLoader.getRequestId(), etlVendors, adapterLoader.getCachedVersion());
                    final AcbError fetchError = AcbErrors.create(11);
                    notifyFailure(fetchError);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Loaded an Ad resource successfully.
     *
     * @param ad
     */
    private void notifyLoaded(final SplashAd ad) {
        // Cancels the overall timeout so it cannot report a failure after this success. It does
        // not set finished.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (listener != null)
            listener.onAdLoaded(ad);
    }


    /**
     * Load an Ad resource of configured ad source.
     *
     * @param splashAd
     * @param currentIndex
     */
    private void loadCandidate(final SplashAd splashAd, final int currentIndex) {
        if (etlVendors == null) {
            etlVendors = new ArrayList<>();
        }
        splashAd.setAdChance(adChance);
        try {
            // Exceptions from the fetcher are swallowed, so the ad still loads, just without the
            // waterfall and strategy ids.
            splashAd.setWaterfallId(adapterLoader.getRequestId());
            splashAd.setStrategyId(adapterLoader.getCachedVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each attempt gets a new full-size layer in the container. The failure path removes all
        // of the container's views before moving on.
        final FrameLayout innerLayout = new FrameLayout(container.getContext());
        container.addView(innerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashAd.setAdTitle(adTitle);
        splashAd.setAdDesc(adDesc);
        splashAd.loadAd(activity, innerLayout, new SplashAdListener() {

            @Override
            public void onAdLoaded(SplashAd ad) {
                if (finished) {
                    return;
                }
                try {
                    // The winning vendor is added before the request is logged, so the log ends
                    // with the candidate that loaded.
                    etlVendors.add(splashAd.getETLVendor());
                    notifyLoaded(ad);
                    AdEventLogger.logRequest(adConfig, adapterLoader.getRequestId(), etlVendors, adapterLoader.getCachedVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailed(AcbError acbError) {
                // Some adapters fail on their SDK's thread: the next candidate goes into the
                // container on the main thread.
                ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the main handler. Clearing the container drops the failed
                            // layer. After the last candidate, the adapter's own error goes to
                            // notifyFailure.
                            container.removeAllViews();
                            etlVendors.add(splashAd.getETLVendor());
                            int nextIndex = currentIndex + 1;
                            if (nextIndex < candidates.size()) {
                                showCandidate(nextIndex);
                            } else {
                                notifyFailure(acbError);
                                AdEventLogger.logRequest(adConfig, adapterLoader.getRequestId(), etlVendors, adapterLoader.getCachedVersion());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdShown(SplashAd ad) {
                if (finished) {
                    return;
                }
                forwardShown(ad);
            }

            @Override
            public void onAdClicked(SplashAd ad) {
                forwardClicked(ad);
            }

            @Override
            public void onAdDismissed(SplashAd ad) {
                if (finished) {
                    return;
                }
                if (listener != null) {
                    listener.onAdDismissed(ad);
                }
            }
        });
        // Set as soon as loadAd is called, whatever the outcome, so destroy releases the latest
        // candidate attempted.
        currentAd = splashAd;
    }


    /**
     * Inserts the given config into the candidate list, ranked by its eCPM scaled by the
     * placement ratio.
     *
     * @param onlineConfig config to insert.
     */
    private void insertCandidate(AdConfig onlineConfig) {
        // Only the new config's eCPM is scaled by the ratio. maxPingLowerIdx ends at the last
        // index whose eCPM is at least compareEcpm. If every eCPM is negative, or the list is
        // empty, the config is appended. Example: eCPMs [3, 2, -1, 1] with compare 2.5 give index
        // 0, so the config goes in at 1, giving [3, 2.5, 2, -1, 1].
        float compareEcpm = onlineConfig.getEcpm() * adConfig.getRatio();
        int maxPingLowerIdx = -1;
        int allLowPing = 1;
        for (int i = 0; i < candidates.size(); i++) {
            AdConfig config = candidates.get(i);
            float candidateEcpm = config.getEcpm();
            if (candidateEcpm >= 0) {
                allLowPing = 0;
            }
            if (candidateEcpm >= compareEcpm) {
                maxPingLowerIdx = i;
            }
        }
        if (allLowPing != 0) {
            candidates.add(onlineConfig);
        } else {
            // If the next entry's eCPM is exactly -1, the insert point moves past it. Example: [3,
            // -1, 1] with compare 2 gives index 0, which moves to 1, so the config goes in at 2.
            // When no eCPM reaches compareEcpm, the index is -1 and the check looks at entry 0.
            if (maxPingLowerIdx < candidates.size() - 1 && -1.0f == candidates.get(maxPingLowerIdx + 1).getEcpm()) {
                maxPingLowerIdx += 1;
            }
            candidates.add(maxPingLowerIdx + 1, onlineConfig);
        }
    }


    /**
     * The listener is told only while finished is false, so it gets at most one failure callback.
     * Later calls still cancel the timer, reset a running fetcher and drop the activity.
     */
    private void notifyFailure(AcbError cause) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (listener != null && !finished) {
            listener.onAdFailed(cause);
        }
        if (adapterLoader != null && adapterLoader.isRunning()) {
            adapterLoader.reset();
        }
        if (activity != null) {
            activity = null;
        }
        finished = true;
    }


    /**
     * Applies the fetched result to the candidate list and starts showing candidates.
     */
    private void onConfigReady(boolean latest) {
        // With a valid cache, the single fetched result replaces the candidates; otherwise
        // handleConfig merges the result in. An exception here is swallowed, and no callback
        // follows.
        try {
            final AdConfig onlineConfig = adapterLoader.getAdResult();
            if (adapterLoader.hasValidCache()) {
                handleSingleCandidate(onlineConfig);
            } else {
                handleConfig(latest, onlineConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches to the second ad group only when latest is true. Callers must make sure the list
     * has more than one group.
     */
    private void applyStrategy(boolean latest, List<PlacementConfig.AdGroup> strategies) {
        if (latest) {
            strategy = strategies.get(1);
            if (strategy != null) {
                candidates.clear();
                candidates.addAll(strategy.getVendors());
            }
        }
    }


    private void handleConfig(boolean latest, AdConfig onlineConfig) {
        // With more than one group and a result, a latest fetch switches to group 1; then the
        // result is inserted by eCPM. Without both, a latest fetch rebuilds from the first group.
        // In every case, showing starts again at index 0.
        List<PlacementConfig.AdGroup> strategies = adapterLoader.getCachedAds().getGroups();
        if (strategies.size() > 1 && onlineConfig != null) {
            applyStrategy(latest, strategies);
            insertCandidate(onlineConfig);
        } else if (latest) {
            refreshStrategy();
        }
        showCandidate(0);
    }


    private void forwardShown(SplashAd splashAd) {
        if (listener != null) {
            listener.onAdShown(splashAd);
        }
    }


    /**
     * A null fetch result ends the request with error 20.
     */
    private void handleSingleCandidate(AdConfig onlineConfig) {
        if (onlineConfig != null) {
            candidates.clear();
            candidates.add(onlineConfig);
            showCandidate(0);
        } else {
            final AcbError fetchError = AcbErrors.create(20);
            notifyFailure(fetchError);
        }
    }


    /**
     * Returns null when the result is null or has no groups.
     */
    private PlacementConfig.AdGroup firstStrategy(PlacementConfig.AdResult strategies) {
        if (strategies == null) {
            return null;
        }
        List<PlacementConfig.AdGroup> allStrategies = strategies.getGroups();
        if (allStrategies == null || allStrategies.isEmpty()) {
            return null;
        }
        return allStrategies.get(0);
    }


    /**
     * Reads the fetcher's cache only when adConfig is non-null, which is exactly when the
     * constructor created adapterLoader. Always ends with a new list, which may be empty.
     */
    private void refreshStrategy() {
        strategy = adConfig == null ? null : firstStrategy(adapterLoader.getCachedAds());
        candidates = new ArrayList<>();
        if (strategy != null) {
            candidates.addAll(strategy.getVendors());
        }
    }


    /**
     * The listener is called before the activity reference is dropped.
     */
    private void forwardClicked(SplashAd splashAd) {
        if (listener != null) {
            listener.onAdClicked(splashAd);
        }
        if (activity != null) {
            activity = null;
        }
    }


    /**
     * Must run after construction and setAdInfo. It fails with error 2, without loading, when
     * there is no config, group or candidate.
     */
    void startTimeout() {
        if (adConfig == null || strategy == null || candidates.isEmpty()) {
            notifyFailure(AcbErrors.create(2));
            return;
        }

        if (strategy.getTimeout() > 0) {
            // The fetcher gets 200 ms less than the overall timer. Example: a group timeout of
            // 3000 gives the fetcher 2800 ms and the timer 3000 ms. A timeout that is not positive
            // arms no timer.
            adapterLoader.setTimeout(strategy.getTimeout() - 200);
            timer = new HandlerTimer();
            final String requestId = adapterLoader.getRequestId();
            final int version = adapterLoader.getCachedVersion();
            // The request id and version are taken when the timer is armed, and the failure is
            // reported before it is logged.
            timer.schedule(new Runnable() {
                @Override
                public void run() {
                    AcbError error = AcbErrors.create(4);
                    notifyFailure(error);
                    AdEventLogger.logRequest(adConfig, requestId, etlVendors, version);
                }
            }, strategy.getTimeout());
        }
        adapterLoader.load();
    }

    /**
     * These values are copied into each SplashAd in loadCandidate, so they must be set before the
     * first candidate loads.
     */
    public void setAdInfo(String adTitle, String adDesc) {
        this.adTitle = adTitle;
        this.adDesc = adDesc;
    }



    /**
     * The error and ads are ignored, and cacheFound becomes the latest flag. Posting to the main
     * handler keeps candidate loading and container changes on the main thread.
     */
    @Override
    public void onComplete(final boolean cacheFound, AcbError error, List<AcbAd> ads) {
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onConfigReady(cacheFound);
            }
        });
    }


    /**
     * Neither sets finished nor tells the listener. Each field is nulled after release, so repeat
     * calls do nothing more.
     */
    public void destroy() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentAd != null) {
            currentAd.release();
            currentAd = null;
        }

        if (adapterLoader != null) {
            adapterLoader.destroy();
            adapterLoader = null;
        }
    }

}
