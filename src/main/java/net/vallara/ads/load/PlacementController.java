/*
 * Keeps one placement's ad inventory: a pool of loaded ads held in CPM order, the StrategyFetcher
 * that caches vendor configuration, and three load strategies that fill the pool, plus fetchAds,
 * which hands pooled ads out. Broadcasts, preload calls, ad requests, config updates and loader
 * results are mostly posted to the controller handler, and most of them end in refreshAll, which
 * re-evaluates the fetcher and every strategy in a fixed order. New ads arrive through onComplete,
 * onStrategyLoaded or addAds, pass through addAdsToPool, fill queued requests and wake the
 * prioritized callbacks on the main thread. The pool is guarded by this object's monitor, and the
 * fetch counters are persisted through Prefs so the fill rate survives restarts.
 */
package net.vallara.ads.load;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.analytics.AdAnalytics;
import net.vallara.ads.common.device.AcbError;
import net.vallara.autopilot.core.AppContext;
import net.vallara.ads.common.device.FillListener;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ReceiverRegistry;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.common.preference.Prefs;
import net.vallara.ads.common.session.SessionManager;
import net.vallara.ads.load.loader.CpmStrategy;
import net.vallara.ads.load.loader.LoadStrategy;
import net.vallara.ads.load.loader.NormalLoadStrategy;
import net.vallara.ads.load.loader.PreemptionStrategy;
import net.vallara.ads.load.strategy.StrategyFetcher;

public class PlacementController implements StrategyFetcher.ResultCallback, LoadStrategy.StrategyListener, FillListener {

    /**
     * Kept sorted by descending priority by addListener and guarded by its own monitor, not by the
     * controller's, so listener changes never wait on pool work.
     */
    private final ArrayList<PrioritizedCallback> callbacks = new ArrayList<>();
    private NormalLoadStrategy loadStrategy;
    private CpmStrategy cpmStrategy;
    private PreemptionStrategy preemptionStrategy;
    private StrategyFetcher adLoader;
    /**
     * The order normal, higher-CPM, preemption set by initStrategies is what canStartAfter relies
     * on: a strategy may start only when every strategy before it in this list is not RUNNING.
     */
    private List<LoadStrategy> strategies;
    private PlacementConfig config;
    /**
     * Set by requestAd(null) from isNetworkUsable and cleared by resetPreload; it gates
     * preload-driven loading in canLoadNow, but never gates queued requests.
     */
    private boolean networkReady;
    /**
     * Explicit ad requests waiting for ads; they leave the queue when tryFill returns 0, when
     * cancelled, or all at once when the normal strategy finishes.
     */
    private List<PlacementAdRequest> requests = new ArrayList<>();

    private AcbError loadResult;

    /**
     * Ordered by addAdsToPool from highest CPM to lowest, and among equal CPM the earlier-expiring
     * ad first, so the head is always the best ad.
     */
    private LinkedList<AcbAd> adPool = new LinkedList<>();
    /**
     * Number of ads still wanted by an explicit preload; -1 (or any value below 1) means no
     * preload is pending, and addAdsToPool lowers it by each net pool growth.
     */
    private int preloadCount = 0;
    private boolean stopped = false;
    private PlacementListener listener;
    private boolean freeLoadPending;
    private ConnectivityManager connectivityManager;
    private boolean networkConnected;
    /**
     * Lifetime count of fetchAds calls, restored from Prefs in the constructor; together with
     * fetchSuccessCount it yields getFillRate.
     */
    private int callFetchCount = 0;
    private int fetchSuccessCount = 0;
    /**
     * Positive only during a CPM preload, when it holds the CPM that new ads must beat; while
     * positive, computeNeedCount returns 0 so only the higher-CPM strategy loads for preload.
     */
    private float preloadCpm = -1;
    /**
     * Static, so it counts running strategy starts across every controller instance; it is raised
     * when a strategy is started from a non-running state and lowered, never below 0, in
     * onStrategyFinished.
     */
    static int activeLoads;

    public PlacementController(Context context, PlacementConfig config, PlacementListener listener) {
        Logger.log("AcbAdPlacementController  construct  " + this);
        Logger.log("AcbAdPlacementController  construct  isPreload  " + (config != null && config.getPreloadConfig() != null));
        this.config = config;
        this.listener = listener;
        // The fetcher is created before the strategies because each strategy is built from the
        // fetcher's cached ads.
        getAdLoader();
        initStrategies();
        fetchSuccessCount = Prefs.getInstance().get("fetchSuccessCount", 0);
        callFetchCount = Prefs.getInstance().get("callFetchCount", 0);
        AdAnalytics.registerPlacement(this.config);
        // Screen-off is always watched; connectivity, session and screen-on broadcasts are added
        // only when the config asks for screen or session events, and updateConfig rebuilds the
        // same filter.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        if (this.config.needsScreenEvents() || this.config.needsSessionEvents()) {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            if (this.config.needsSessionEvents()) {
                intentFilter.addAction("net.acb.diverse.session.SESSION_START");
                intentFilter.addAction("net.acb.diverse.session.SESSION_END");
            }
            if (this.config.needsScreenEvents()) {
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            }

            // The first trigger evaluation is posted rather than run inline, so it executes on the
            // controller handler after construction and registration have finished.
            ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
                @Override
                public void run() {
                    handleTrigger();
                }
            });
        }
        ReceiverRegistry.register(this, intentFilter);
    }

    /**
     * Returns the highest eCPM among the first vendor of each non-empty group, or 0 when every
     * group is empty; e.g. groups led by vendors of eCPM 2 and 5 give 5.
     */
    private float findMaxEcpm(PlacementConfig.AdResult result) {
        float maxCpm = 0f;
        for (int i = 0; i < result.getGroups().size(); i++) {
            if (!result.getGroups().get(i).getVendors().isEmpty()) {
                float configEcpm = result.getGroups().get(i).getVendors().get(0).getEcpm();
                if (configEcpm > maxCpm) {
                    maxCpm = configEcpm;
                }
            }
        }
        return maxCpm;
    }


    /**
     * Orders by CPM, and on equal CPM treats the earlier-expiring ad as greater: expiry 50 versus
     * 100 at the same CPM returns 1. addAdsToPool uses it to keep the pool descending, and
     * CpmExpiryComparator sorts ascending with it.
     */
    private int compareByCpm(AcbAd o1, AcbAd o2) {
        if (o1.getCpmInfo() > o2.getCpmInfo()) {
            return 1;
        } else if (o1.getCpmInfo() < o2.getCpmInfo()) {
            return -1;
        } else {
            if (o1.getExpiredTime() > o2.getExpiredTime()) {
                return -1;
            } else if (o1.getExpiredTime() < o2.getExpiredTime()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * @param ad 需要移除的Ad
     */
    private synchronized void removeAd(AcbAd ad) {
        // Listeners are cleared first so a later expiry callback cannot post another removal for
        // an ad that is already out of the pool.
        if (ad != null) {
            ad.setAdExpireListener(null);
            ad.setAdCacheExpireListener(null);
            adPool.remove(ad);
        } else {
            // A null argument pops the pool head, which is the highest-CPM ad; on an empty pool
            // nothing is removed.
            if (adPool.size() > 0) {
                ad = adPool.get(0);
                ad.setAdExpireListener(null);
                ad.setAdCacheExpireListener(null);
                adPool.remove(0);
            }
        }
        AdAnalytics.reportPoolSize(config, adPool.size());
        // Only expired ads are released here, so ads handed out by fetchAds stay usable by the
        // caller; removeAdsForActivity releases the unexpired ones itself.
        if (ad != null && ad.isExpired()) {
            Map<String, String> map = AdAnalytics.buildParams(ad.getVendorConfig());
            map.put("reason", "expired");
            AdAnalytics.logEvent("ad_discard", map, 1);
            ad.release();
        }
        if (Logger.isEnabled()) {
            Logger.debug("AdPlacementController Inventory", "Ad Inventory : " + adPool.size() + "   :removed");
        }
        // The refresh is posted, not run inline, because removeAd runs while the controller's
        // monitor is held, often from fetchAds.
        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        });
    }

    private void updateStrategies(boolean isScreenOn) {
        applyStrategies(isScreenOn, false);
    }

    /**
     * Inserts each ad of list into targetList at its CPM position, optionally drops one of a
     * duplicate pair, and then charges the net growth against preloadCount; callers always pass
     * adPool as targetList.
     */
    private synchronized void addAdsToPool(boolean removeDuplicates, List<AcbAd> targetList, List<AcbAd> list) {
        int size = targetList.size();
        for (int i = 0; i < list.size(); i++) {
            AcbAd ad = list.get(i);
            // Ads whose load activity has already finished are skipped entirely, so they get no
            // listeners and never enter the pool.
            if (!LoadUtils.isActivityFinished(ad.getLoadActivity())) {
                // Both expiry callbacks hop to the controller handler before calling removeAd, so
                // pool removals caused by expiry run on the same thread as other controller work.
                ad.setAdExpireListener(new AcbAd.AdExpireListener() {
                    @Override
                    public void onExpired(final AcbAd expiredAd) {
                        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                removeAd(expiredAd);
                            }
                        });
                    }

                    @Override
                    public void onAboutToExpire(AcbAd ad) {

                    }
                });

                ad.setAdCacheExpireListener(new AcbAd.AdCacheExpireListener() {
                    @Override
                    public void onCacheExpired(final AcbAd expiredAd) {
                        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                removeAd(expiredAd);
                            }
                        });
                    }
                });

                // 是否需要预加载图片
                if (config.getMediaConfig().isPreloadIcon()) {
                    ad.preLoadIcon();
                }

                if (config.getMediaConfig().isPreloadImage()) {
                    ad.preLoadImage();
                }

                // Finds the first ad the new one is not worse than and inserts before it; e.g. a
                // pool with CPMs [5, 3, 1] and a new CPM 3 ad lands at index 1, ahead of the old 3
                // when the new one expires earlier or at the same time.
                int highLowestIndex = -1;
                for (int j = 0; j < targetList.size(); j++) {
                    if (compareByCpm(ad, targetList.get(j)) >= 0) {
                        highLowestIndex = j;
                        break;
                    }
                }
                // Worse than everything in the list, or the list is empty, so the ad goes to the
                // end and highLowestIndex records where it went.
                if (highLowestIndex == -1) {
                    highLowestIndex = targetList.size();
                    targetList.add(ad);
                } else {
                    targetList.add(highLowestIndex, ad);
                }
                if (Logger.isEnabled()) {
                    Logger.debug("AcdAd-Test", "add ad(" + ad.getAdinfo() + ") into inventory");
                }

                // Only the first duplicate found by equalsAd is handled, so at most one ad leaves
                // the list per inserted ad.
                int removeLowestIndex = -1;
                if (removeDuplicates) {
                    for (int j = 0; j < targetList.size(); j++) {
                        AcbAd currAd = targetList.get(j);
                        if (currAd == ad) {
                            continue;
                        }
                        if (ad.equalsAd(currAd)) {
                            // The new ad wins on higher CPM, or on equal CPM with later expiry;
                            // e.g. new CPM 2 against an existing CPM 2 that expires sooner drops
                            // the existing one, while new CPM 1 against CPM 2 drops the new one at
                            // highLowestIndex.
                            if (ad.getCpmInfo() > currAd.getCpmInfo() || (!(ad.getCpmInfo() < currAd.getCpmInfo()) && ad.getExpiredTime() > currAd.getExpiredTime())) {
                                removeLowestIndex = j;
                            } else {
                                // the new ad is not better than its duplicate, so the new one is dropped
                                removeLowestIndex = highLowestIndex;
                            }
                            break;
                        }
                    }
                    if (removeLowestIndex != -1) {
                        if (targetList.size() > 0) {
                            // The dropped ad is released and loses its listeners, whether it was
                            // the new arrival or the duplicate it replaced.
                            AcbAd expiredAd = targetList.get(removeLowestIndex);
                            expiredAd.setAdExpireListener(null);
                            expiredAd.setAdCacheExpireListener(null);
                            expiredAd.release();
                            targetList.remove(removeLowestIndex);
                            if (Logger.isEnabled()) {
                                Logger.debug("AcdAd-Test", "remove ad(" + expiredAd.getAdinfo() + ") from inventory");
                            }
                        }
                    }
                }
            }
        }
        // Net growth, not ads offered, is what counts: with preloadCount 3, adding two ads of
        // which one is dropped as a duplicate leaves 2; once it falls below 1 the CPM target is
        // also cleared.
        if (config.isPreloadEnabled()) {
            preloadCount -= (targetList.size() - size);
            if (preloadCount < 1) {
                preloadCpm = -1;
            }
        }
        AdAnalytics.reportPoolSize(config, adPool.size());
        dumpPool();
    }

    /**
     * Order matters: the fetcher is reset or started first, and the normal strategy then stops
     * while the fetcher runs; the higher-CPM and preemption strategies come last because
     * canStartAfter looks at the strategies ahead of them.
     */
    private void applyStrategies(boolean isScreenOn, boolean fromCallback) {
        updateLoadStrategy(isScreenOn, fromCallback);
        toggleLoad(isScreenOn);
        updateHigherCpmStrategy(isScreenOn);
        updatePreemptionStrategy(isScreenOn);
    }

    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        try {
            // getPackageInfo throws when the package is absent, and any exception is read as not
            // installed.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A strategy may start only while the fetcher is idle and no strategy ahead of it in the list
     * is RUNNING; a strategy missing from the list gets index -1, so only the fetcher check
     * applies.
     */
    private boolean canStartAfter(LoadStrategy target) {
        if (adLoader.isRunning()) {
            return false;
        }
        int position = 0;
        try {
            position = strategies.indexOf(target);
        } catch (Throwable error) {
            position = 0;
        }
        for (int i = 0; i < position; i++) {
            LoadStrategy strategy = strategies.get(i);
            if (strategy.getState() == LoadStrategy.FetchState.RUNNING) {
                return false;
            }
        }
        return true;
    }

    /**
     * The fetcher is started only when the normal strategy is IDLE, the fetcher itself is not
     * already running, and canLoadNow holds.
     */
    private boolean shouldStartLoad(boolean isScreenOn, int need) {
        return loadStrategy.getState() == LoadStrategy.FetchState.IDLE && !adLoader.isRunning() && canLoadNow(isScreenOn, need);
    }


    /**
     * A non-null request is queued; a null one instead re-checks the network for preload. Either
     * way the strategies are refreshed, and exceptions are swallowed so a caller posting this
     * never sees a failure.
     */
    private void requestAd(Context context, PlacementAdRequest request) {
        try {
            if (request != null) {
                Logger.debug("AcdAd-Test", request.name + ": initiative request");
                requests.add(request);
            } else {
                if (isNetworkUsable()) {
                    networkReady = true;
                } else {
                    networkReady = false;
                }
            }
            refreshAll();
        } catch (Exception e) {
        }
    }

    /**
     * Drops ads whose package is already installed on the device; ads with no package name are
     * kept, and removal goes through the iterator so the caller's list is edited in place.
     */
    private void filterByPackage(List<AcbAd> list) {
        for (Iterator<AcbAd> iterator = list.iterator(); iterator.hasNext(); ) {
            AcbAd ad = iterator.next();
            if (!TextUtils.isEmpty(ad.getPackageName()) && isPackageInstalled(ad.getPackageName())) {
                iterator.remove();
                if (Logger.isEnabled()) {
                    Logger.debug("AcdAd-Test", "Remove ad(packageName=" + ad.getPackageName() + ") due to filterPackage");
                }
            }
        }
    }

    /**
     * The normal strategy never runs alongside the fetcher. The reported reason is "loader" when
     * requests are pending, else "preload", else "auto". A start while the strategy is not already
     * running raises activeLoads, which onStrategyFinished lowers again.
     */
    private void toggleLoad(boolean isScreenOn) {
        int need = computeNeedCount();

        // isLoadBlocked is the exact negation of canLoadNow, so unless the fetcher is running,
        // exactly one of these two branches is taken.
        if (adLoader.isRunning() || isLoadBlocked(isScreenOn, need)) {
            getLoadStrategy().stop();

            if (Logger.isEnabled()) {
                Logger.debug("AdPlacementController", "Stop AdLoad Strategy");
            }
        } else if (canLoadNow(isScreenOn, need)) {
            // 正常加载策略启动
            String reason;
            if (requests.size() > 0) {
                reason = "loader";
            } else if (preloadCount > 0) {
                reason = "preload";
            } else {
                reason = "auto";
            }
            getLoadStrategy().setReason(reason);
            if (getLoadStrategy().getState() != LoadStrategy.FetchState.RUNNING) {
                activeLoads++;
            }
            getLoadStrategy().start();

            if (Logger.isEnabled()) {
                Logger.debug("AdPlacementController", "Start AdLoad Strategy");
            }
        }
    }

    private void updateLoadStrategy(boolean isScreenOn, boolean fromCallback) {
        int needCount = computeNeedCount();
        // A call from onComplete always resets the fetcher instead of starting it, so a finished
        // fetch never restarts itself directly.
        if (isLoadBlocked(isScreenOn, needCount) || fromCallback) {
            adLoader.reset();
        } else if (shouldStartLoad(isScreenOn, needCount)) {
            if (!fromCallback) {
                adLoader.load();
            }
        }
    }

    /**
     * True only when loading is allowed and either a preload is wanted with a ready network and a
     * positive need, or at least one request is queued; e.g. screen off in the background returns
     * false even with requests waiting.
     */
    private boolean canLoadNow(boolean isScreenOn, int need) {
        return !isLoadAllowed(isScreenOn) ?
                false : (config.getPreloadConfig() != null && networkReady && need > 0) || requests.size() != 0;
    }

    private void updateHigherCpmStrategy(boolean isScreenOn) {
        Logger.debug(getClass().getName(), "higherCPMStrategyModified");
        // Runs only for a CPM preload: preloadCount and preloadCpm must both be positive, preload
        // enabled, and the normal strategy and fetcher idle; otherwise the strategy is stopped.
        if (isLoadAllowed(isScreenOn) && config.isPreloadEnabled()
                && canStartAfter(getHigherCpmStrategy())
                && preloadCount > 0 && preloadCpm > 0) {
            if (getHigherCpmStrategy().getState() != LoadStrategy.FetchState.RUNNING) {
                activeLoads++;
            }
            getHigherCpmStrategy().startWithCpm(preloadCpm);
        } else {
            getHigherCpmStrategy().stop();
        }
    }

    /**
     * Complement of canLoadNow: blocked when loading is not allowed, or when no request is queued
     * and a preload cannot proceed (no preload config, no network, or nothing needed).
     */
    private boolean isLoadBlocked(boolean isScreenOn, int need) {
        return !isLoadAllowed(isScreenOn) || (config.getPreloadConfig() == null || !networkReady || need <= 0) && requests.size() == 0;
    }

    private void updatePreemptionStrategy(boolean isScreenOn) {
        Logger.debug(getClass().getName(), "preemptionStrategyModified");
        // Preemption needs a non-empty pool and idle fetcher, normal and higher-CPM strategies; it
        // is started with the pool's best unexpired CPM as the bar to beat.
        if (isLoadAllowed(isScreenOn)
                && getConfig().getPreemptionConfig().isEnabled()
                && canStartAfter(getPreemptionStrategy())
                && !isPoolEmpty()) {
            if (getPreemptionStrategy().getState() != LoadStrategy.FetchState.RUNNING) {
                activeLoads++;
            }
            getPreemptionStrategy().startWithCpm(getMaxCpm());
        } else {
            getPreemptionStrategy().stop();
        }
    }

    /**
     * Loading is allowed whenever the screen is on, or when the app is in the foreground even with
     * the screen off.
     */
    private boolean isLoadAllowed(boolean isScreenOn) {
        return isScreenOn || LoadUtils.isAppForeground();
    }

    private boolean isNetworkUsable() {
        // With preload disabled this always returns false, so networkReady stays false and only
        // queued requests can drive loading.
        if (!config.isPreloadEnabled()) {
            return false;
        }
        NetworkInfo ni = null;
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) AppContext.getContext().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            ni = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable ignored) {
        }
        // Needs an active connected network, and in Wi-Fi-only mode that network must be Wi-Fi; a
        // failed ConnectivityManager lookup leaves ni null and returns false.
        return ni != null && ni.isConnected() && (!config.isWifiOnly() || ni.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Applies the preload trigger from the config; with no preload config it does nothing.
     */
    private void handleTrigger() {
        boolean isScreenOn = isScreenOn();
        if (config.getPreloadConfig() != null) {
            switch (config.getPreloadConfig().getTrigger()) {
                case SESSION:
                    // For SESSION and APP triggers, entering the right state registers this
                    // controller with LoadWatcher, and leaving it unregisters it and clears any
                    // pending preload.
                    if (SessionManager.isInSession() && isScreenOn) {
                        LoadWatcher.addRequest(this);
                    } else {
                        LoadWatcher.removeRequest(this);
                        resetPreload();
                    }
                    break;
                case APP:
                    if (isScreenOn) {
                        LoadWatcher.addRequest(this);
                    } else {
                        LoadWatcher.removeRequest(this);
                        resetPreload();
                    }
                    break;
                // An INITIATIVE trigger never registers with LoadWatcher; preload starts only
                // through preload(), and screen-off cancels it.
                case INITIATIVE:
                    if (isScreenOn) {
                        return;
                    } else {
                        resetPreload();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns false when the PowerManager lookup fails, which makes loading depend on the app
     * being in the foreground.
     */
    private Boolean isScreenOn() {
        boolean result = false;
        try {
            PowerManager powerManager = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
            result = powerManager.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pushes the fetcher's current cached ads and configs into each strategy; the normal and
     * higher-CPM strategies share the load config, preemption uses its own.
     */
    private void refreshStrategyParams() {
        getLoadStrategy().updateParams(getAdLoader().getCachedAds(), config.getLoadConfig());
        getHigherCpmStrategy().updateParams(getAdLoader().getCachedAds(), config.getLoadConfig());
        getPreemptionStrategy().updateParams(getAdLoader().getCachedAds(), config.getPreemptionConfig());
    }


    /**************
     * 子策略属性
     */

    private synchronized StrategyFetcher getAdLoader() {
        // Created lazily with this controller as listener, so results come back through
        // onComplete.
        if (null == adLoader) {
            adLoader = new StrategyFetcher(AppContext.getContext(), config);
            adLoader.setListener(this);
        }
        return adLoader;
    }

    /**
     * The pool is CPM-ordered, so the first unexpired ad holds the highest live CPM; with an empty
     * or all-expired pool this returns Float.MAX_VALUE.
     */
    private synchronized Float getMaxCpm() {
        for (AcbAd ad : adPool) {
            if (ad.isExpired()) {
                continue;
            } else {
                Logger.info("AcbAdPlacementController", "Get Max Cpm In Ad Pool = " + ad.getCpmInfo());
                return ad.getCpmInfo();
            }
        }
        return Float.MAX_VALUE;

    }

    private synchronized boolean isPoolEmpty() {
        return adPool.isEmpty();
    }

    /**
     * Must run after the fetcher exists; the add order fixes the precedence canStartAfter
     * enforces.
     */
    private void initStrategies() {
        strategies = new ArrayList<>();
        strategies.add(getLoadStrategy());
        strategies.add(getHigherCpmStrategy());
        strategies.add(getPreemptionStrategy());
    }

    private synchronized NormalLoadStrategy getLoadStrategy() {
        if (null == loadStrategy) {
            loadStrategy = new NormalLoadStrategy(getAdLoader().getCachedAds(), config.getLoadConfig());
            loadStrategy.setConfig(config);
            loadStrategy.setListener(this);
        }
        return loadStrategy;
    }

    private synchronized CpmStrategy getHigherCpmStrategy() {
        if (null == cpmStrategy) {
            cpmStrategy = new CpmStrategy(getAdLoader().getCachedAds(), config.getLoadConfig());
            cpmStrategy.setConfig(config);
            cpmStrategy.setListener(this);
        }
        return cpmStrategy;
    }

    @NonNull
    private synchronized PreemptionStrategy getPreemptionStrategy() {
        if (null == preemptionStrategy) {
            preemptionStrategy = new PreemptionStrategy(getAdLoader().getCachedAds(), config.getPreemptionConfig());
            preemptionStrategy.setConfig(config);
            preemptionStrategy.setListener(this);
        }
        return preemptionStrategy;
    }

    private void resetPreload() {
        preloadCount = -1;
        preloadCpm = -1;
        networkReady = false;
        refreshAll();
    }

    private void refreshAll() {
        updateStrategies(isScreenOn());
    }

    /**
     * Count-preload wants preloadCount ads; otherwise, unless the pool count is ignored, it is the
     * configured count minus the pool size, e.g. count 5 with 2 pooled gives 3, and a full pool
     * gives 0 or less. A CPM preload or disabled preload gives 0.
     */
    private int computeNeedCount() {
        return !config.isPreloadEnabled() || preloadCpm > 0 ? 0 : (preloadCount > 0 ? preloadCount
                : (!config.isPoolCountIgnored() ? config.getPreloadConfig().getCount() - adPool.size() : 0));
    }

    private synchronized void dumpPool() {
        if (Logger.isEnabled()) {
            StringBuilder builder = new StringBuilder("Placement\u2014> ").append(config.getName()).append(", Ad in pool:{ ");
            for (AcbAd ad : adPool) {
                builder.append("[ad " + ad.getVendorConfig().getName() + " ], ");
            }
            builder.append("} END");
            Logger.log(builder.toString());
        }
    }

    /**
     * The copy is taken under the callbacks lock and iterated on the main thread, so callbacks may
     * add or remove listeners during onReady; the LinkedHashSet keeps priority order and calls a
     * callback registered twice only once.
     */
    private void notifyListenersReady() {
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Set<PrioritizedCallback> copy;
                synchronized (callbacks) {
                    copy = new LinkedHashSet<>(callbacks);
                }

                for (PrioritizedCallback cb : copy) {
                    cb.onReady();
                }
            }
        });
    }

    public int getCallFetchCount() {
        return callFetchCount;
    }

    public synchronized List<AcbAd> fetchAds(int need, final PlacementAdRequest request, String placement) {
        return fetchAds(need, request, placement, true);
    }

    /**
     * Returns up to need unexpired ads and takes them out of the pool, along with any expired ads
     * passed over. rawReturn walks the pool's CPM order; otherwise a copy sorted by descending
     * getEcpm is walked.
     */
    public synchronized List<AcbAd> fetchAds(int need, final PlacementAdRequest request, String placement, boolean rawReturn) {
        // At Integer.MAX_VALUE both counters are halved instead of incremented, keeping their
        // ratio roughly intact and avoiding overflow.
        if (callFetchCount == Integer.MAX_VALUE) {
            callFetchCount = callFetchCount / 2;
            fetchSuccessCount = fetchSuccessCount / 2;
        } else {
            callFetchCount++;
        }
        Prefs.getInstance().put("callFetchCount", callFetchCount);
        List<AcbAd> result = new ArrayList<>(), wasted = new ArrayList<>();
        // The call is counted and persisted even when nothing is asked for.
        if (need < 1) {
            return result;
        }
        if (rawReturn) {
            Iterator<AcbAd> it = adPool.iterator();
            while (it.hasNext()) {
                AcbAd ad = it.next();
                if (ad.isExpired()) {
                    wasted.add(ad);
                } else {
                    // Fetch dedupe keeps only the first of several equal ads in one result; a
                    // skipped ad stays in the pool.
                    if (getConfig().isFetchDedupeEnabled() && LoadUtils.containsAd(result, ad)) {
                        if (Logger.isEnabled()) {
                            Logger.log("Duplicate ad {" + ad.getAdinfo() + "}");
                        }
                        continue;
                    }
                    // Per-request dedupe skips ads this request already received and records each
                    // ad it now delivers.
                    if (request != null && request.isDedupeEnabled()) {
                        if (request.isDelivered(ad)) {
                            continue;
                        }
                        request.markDelivered(ad);
                    }
                    ad.setUITag(placement);
                    result.add(ad);
                }
                // A fetch counts as a success only when the result reaches need exactly; a partial
                // fill returns what it found without raising fetchSuccessCount.
                if (result.size() == need) {
                    if (fetchSuccessCount == Integer.MAX_VALUE) {
                        callFetchCount = callFetchCount / 2;
                        fetchSuccessCount = fetchSuccessCount / 2;
                    } else {
                        fetchSuccessCount++;
                    }
                    Prefs.getInstance().put("fetchSuccessCount", fetchSuccessCount);
                    break;
                }
            }

        } else {
            // Sorting a copy leaves the pool's own order untouched.
            List<AcbAd> ecpmSorted = new ArrayList<>(adPool);
            Collections.sort(ecpmSorted, new Comparator<AcbAd>() {
                @Override
                public int compare(AcbAd o1, AcbAd o2) {
                    if (o2.getEcpm() == o1.getEcpm()) {
                        return 0;
                    } else if (o2.getEcpm() > o1.getEcpm()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
            Iterator<AcbAd> it = ecpmSorted.iterator();
            while (it.hasNext()) {
                AcbAd ad = it.next();
                if (ad.isExpired()) {
                    wasted.add(ad);
                } else {
                    if (getConfig().isFetchDedupeEnabled() && LoadUtils.containsAd(result, ad)) {
                        if (Logger.isEnabled()) {
                            Logger.log("Duplicate ad {" + ad.getAdinfo() + "}");
                        }
                        continue;
                    }
                    if (request != null && request.isDedupeEnabled()) {
                        if (request.isDelivered(ad)) {
                            continue;
                        }
                        request.markDelivered(ad);
                    }
                    ad.setUITag(placement);
                    result.add(ad);
                }
                if (result.size() == need) {
                    if (fetchSuccessCount == Integer.MAX_VALUE) {
                        callFetchCount = callFetchCount / 2;
                        fetchSuccessCount = fetchSuccessCount / 2;
                    } else {
                        fetchSuccessCount++;
                    }
                    Prefs.getInstance().put("fetchSuccessCount", fetchSuccessCount);
                    break;
                }
            }
        }
        // Returned ads leave the pool but stay unreleased because they are not expired; the
        // expired ones collected in wasted are released by removeAd.
        for (AcbAd ad : result) {
            removeAd(ad);
        }
        for (AcbAd ad : wasted) {
            removeAd(ad);
        }
        // Without a request, log the fetch statistics here
        if (request == null) {

            Map<String, String> map = new HashMap<>();
            map.put("placement_name", getConfig().getName());
            AdAnalytics.logEvent("ad_fetch", map, need);
            AdAnalytics.logEvent("ad_fetch_success", map, result.size());

            Map<String, String> failedMap = new HashMap<>();
            failedMap.put("placement_name", getConfig().getName());
            // The failure reason tells apart a shortfall while the normal strategy was still
            // active from one after it returned to IDLE.
            String fetch_state = getLoadStrategy().getState() != LoadStrategy.FetchState.IDLE ? "ad_fetch_failed_when_loading" : "ad_fetch_failed_loading_finished";
            failedMap.put("reason", fetch_state);

            AdAnalytics.logEvent("ad_fetch_failed", failedMap, need - result.size());
        }

        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        });
        return result;
    }

    public void removeAdsForActivity(final Activity activity) {
        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                List<AcbAd> list = null;
                // Matching ads are gathered under the controller's lock, but removed afterwards so
                // each removeAd takes the lock on its own.
                synchronized (PlacementController.this) {
                    for (AcbAd ad : adPool) {
                        if (activity == ad.getLoadActivity()) {
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(ad);
                        }
                    }
                }

                if (list != null) {
                    for (AcbAd ad : list) {
                        removeAd(ad);
                        // removeAd already released the expired ones, so only live ads are
                        // released here, each exactly once.
                        if (!ad.isExpired()) {
                            ad.release();
                        }
                    }
                }

            }
        });
    }

    /**
     * Starts an explicit preload of count ads; this only takes effect when preload is enabled,
     * otherwise it just logs.
     */
    public void preload(final Context context, final int count) {
        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                if (config.isPreloadEnabled()) {
                    Map<String, String> preload = new HashMap<>();
                    preload.put("placement_name", getConfig().getName());
                    AdAnalytics.logEvent("ad_preload", preload, count);

                    // A pool smaller than count asks for the missing ads by number; e.g. count 4
                    // with 1 pooled sets preloadCount 3.
                    if (count > adPool.size()) {
                        preloadCount = count - adPool.size();
                        preloadCpm = -1;
                    } else {
                        if (getConfig().isCpmPreloadEnabled()) {
                            Logger.info("AcbAdPlacementController", "Start Initiative Preload = " + adPool.get(count - 1).getCpmInfo());
                            // With count at or below the pool size, the count-th best pooled CPM
                            // becomes the target; e.g. pool CPMs [5, 3, 1] and count 2 give 3.
                            preloadCpm = adPool.get(count - 1).getCpmInfo();
                            // CPM preload runs only if some configured vendor could beat the
                            // target; with the example target of 3, a best configured eCPM of 4
                            // sets preloadCount 2, while 3 or less cancels the preload.
                            if (preloadCpm < findMaxEcpm(getAdLoader().getCachedAds())) {
                                preloadCount = count;
                            } else {
                                preloadCount = -1;
                                preloadCpm = -1;
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    // A null request re-checks networkReady, which count preload needs, then
                    // refreshes the strategies.
                    requestAd(context, null);
                } else {
                    if (Logger.isEnabled()) {
                        Logger.log("Controller Preload strategy is not initiative, can't call this function");
                    }
                }

            }
        });
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                // Work is posted to the controller handler, so the check and everything below run
                // there.
                if (stopped || intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // A connectivity broadcast acts only when the connected state actually flips;
                    // repeated broadcasts with the same state are ignored.
                    boolean isconnected = LoadUtils.isConnected();
                    if (isconnected != networkConnected) {
                        networkConnected = isconnected;
                    } else {
                        return;
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // Without preload there is no trigger to re-evaluate, so screen-off only
                    // refreshes the strategies, and only when the app is also in the background so
                    // loading must stop.
                    if (!config.isPreloadEnabled()) {
                        if (!isLoadAllowed(false)) {
                            updateStrategies(false);
                        }
                        return;
                    }
                } else if (!Intent.ACTION_SCREEN_ON.equals(action)
                        && !"net.acb.diverse.session.SESSION_START".equals(action)
                        && !"net.acb.diverse.session.SESSION_END".equals(action)) {
                    return;
                }
                handleTrigger();
            }
        });
    }

    public void requestAdAsync(final Context context, final PlacementAdRequest request) {
        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                requestAd(context, request);
            }
        });
    }

    /**
     * Adds ads from outside the load path using the pool dedupe setting, then refreshes so
     * preemption and preload see the new pool.
     */
    public void addAds(final List<AcbAd> list) {
        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                addAdsToPool(config.isPoolDedupeEnabled(), adPool, list);
                refreshAll();
            }
        });
    }

    @Override
    public void onStrategyLoaded(LoadStrategy strategy, List<AcbAd> list) {
        Logger.debug(getClass().getName(), (strategy == getLoadStrategy() ? "LoadStrategy" : "PreemptionStrategy") + " loaded " + (list == null ? 0 : list.size()) + " ads");
        // The list is sorted ascending by compareByCpm before insertion, so lower-CPM ads are
        // inserted before higher ones.
        Collections.sort(list, new CpmExpiryComparator());
        // Installed-package filtering applies only to strategy results; ads from onComplete and
        // addAds skip it.
        if (config.isFilterInstalled()) {
            filterByPackage(list);
        }
        addAdsToPool(config.isPoolDedupeEnabled(), adPool, list);
        //通知所有Request
        Iterator<PlacementAdRequest> iterator = requests.iterator();
        // Requests are offered ads in queue order while the pool is non-empty; a request whose
        // tryFill returns 0 leaves the queue.
        while (iterator.hasNext() && getPoolSize() != 0) {
            PlacementAdRequest req = iterator.next();
            if (req.tryFill() == 0) {
                iterator.remove();
            }
        }
        notifyListenersReady();
        refreshAll();
    }

    @Override
    public void onStrategyFinished(LoadStrategy strategy, AcbError error) {
        // Only the normal strategy's finish fails the queued requests, using the strategy's error
        // or a default error when it reports none.
        loadResult = error;
        //通知全部初始化Request结果
        if (strategy == getLoadStrategy()) {
            Iterator<PlacementAdRequest> iterator = requests.iterator();
            while (iterator.hasNext()) {
                PlacementAdRequest req = iterator.next();
                req.onFailed(error != null ? error : AcbErrors.create(20));
                iterator.remove();
            }
        }

        // 刷新Preload
        if (strategy == getLoadStrategy() || strategy == getHigherCpmStrategy()) {
            if (config.isPreloadEnabled()) {
                resetPreload();
            }
        }
        // Completes a freeLoad that found this controller still loading.
        if (freeLoadPending) {
            LoadWatcher.removeLoading(this);
            freeLoadPending = false;
        }
        // Clamped at 0 because a finish may arrive for a strategy that was not counted when it
        // started.
        activeLoads--;
        activeLoads = activeLoads < 0 ? 0 : activeLoads;
    }

    /**
     * Posted so removal from the queue happens on the controller handler with the other request
     * list changes.
     */
    void cancelRequest(final PlacementAdRequest request) {
        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                if (request != null) {
                    Logger.debug("AcdAd-Test", request.name + ": cancelled");
                    requests.remove(request);
                    refreshAll();
                }
            }
        });
    }

    public void updateConfig(final PlacementConfig config) {
        if (config == null) {
            return;
        }

        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                // Every step of the swap runs on the controller handler, so the new config is in
                // place before the receiver is re-registered with a filter built from it.
                PlacementController.this.config = config;
                ReceiverRegistry.unregister(PlacementController.this);

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                if (PlacementController.this.config.needsScreenEvents() || PlacementController.this.config.needsSessionEvents()) {
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    if (PlacementController.this.config.needsSessionEvents()) {
                        intentFilter.addAction("net.acb.diverse.session.SESSION_START");
                        intentFilter.addAction("net.acb.diverse.session.SESSION_END");
                    }
                    if (PlacementController.this.config.needsScreenEvents()) {
                        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                    }
                }

                ReceiverRegistry.register(PlacementController.this, intentFilter);

                Logger.log("AcbAdPlacementController  updateConfig  isPreload  " + (config != null && config.getPreloadConfig() != null));
                // Turning preload off clears any pending count or CPM preload.
                if (!PlacementController.this.config.isPreloadEnabled()) {
                    resetPreload();
                }
                //当新的config更新时，STRATEGY需要修改参数
                getLoadStrategy().setConfig(config);
                getHigherCpmStrategy().setConfig(config);
                getPreemptionStrategy().setConfig(config);

                getAdLoader().setPlacement(config);
                refreshStrategyParams();
                handleTrigger();
            }
        });

    }

    @Override
    public void onComplete(final boolean success, AcbError error, final List<AcbAd> list) {
        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                //判断是否需要刷新Strategy参数
                if (success) {
                    // Strategy params are refreshed only after a successful fetch, since only then
                    // has the fetcher's cache changed.
                    refreshStrategyParams();
                }
                //有新广告加入广告池
                if (list != null && list.size() > 0) {
                    addAdsToPool(config.isPoolDedupeEnabled(), adPool, list);

                    //通知所有Request
                    Iterator<PlacementAdRequest> iterator = requests.iterator();
                    // Same request filling as onStrategyLoaded; callbacks are notified only when
                    // this result actually added ads.
                    while (iterator.hasNext() && getPoolSize() != 0) {
                        PlacementAdRequest req = iterator.next();
                        if (req.tryFill() == 0) {
                            iterator.remove();
                        }
                    }
                    notifyListenersReady();
                }

                boolean isScreenOn = isScreenOn();

                //子策略有没有需要reset的
                getLoadStrategy().resetIfChanged(adLoader.getRequestId(), adLoader.getCachedVersion());
                getPreemptionStrategy().resetIfChanged(adLoader.getRequestId(), adLoader.getCachedVersion());
                getHigherCpmStrategy().resetIfChanged(adLoader.getRequestId(), adLoader.getCachedVersion());

                //应该启动load
                applyStrategies(isScreenOn, true);
            }
        });
    }

    /**
     * Share of fetchAds calls that got every ad asked for, 0 before any call; e.g. 3 full fills in
     * 4 calls give 0.75.
     */
    public float getFillRate() {
        return callFetchCount == 0 ? 0 : ((float) fetchSuccessCount / (float) callFetchCount);
    }

    public void addListener(PrioritizedCallback cb) {
        synchronized (callbacks) {
            callbacks.add(cb);
            // Sorted on every add by descending priority; Collections.sort is stable, so equal
            // priorities keep insertion order.
            Collections.sort(callbacks, new Comparator<PrioritizedCallback>() {
                @Override
                public int compare(PrioritizedCallback o1, PrioritizedCallback o2) {
                    if (o2.getPriority() == o1.getPriority()) {
                        return 0;
                    } else if (o2.getPriority() > o1.getPriority()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
        }
    }

    public void removeListener(PrioritizedCallback cb) {
        synchronized (callbacks) {
            callbacks.remove(cb);
        }
    }

    public PlacementConfig getConfig() {
        return config;
    }

    /**
     * Null-safe because the fetcher and strategies may not exist yet; true while the fetcher or
     * any strategy is RUNNING.
     */
    public boolean isLoading() {
        return (adLoader != null && adLoader.isRunning()) || (loadStrategy != null && loadStrategy.getState() == LoadStrategy.FetchState.RUNNING) ||
                (cpmStrategy != null && cpmStrategy.getState() == LoadStrategy.FetchState.RUNNING) || (preemptionStrategy != null && preemptionStrategy.getState() == LoadStrategy.FetchState.RUNNING);
    }

    /**
     * The head is the pool's highest-CPM ad, even if it has expired; an empty pool gives 0.
     */
    public synchronized float getTopCpm() {
        return adPool.isEmpty() ? 0 : adPool.getFirst().getCpmInfo();

    }

    /**
     * Called when LoadWatcher hands this controller a turn to load.
     */
    public void freeLoad() {
        Logger.info("LoadWatcher", "freeLoad  " + config.getName());
        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                // A request-less requestAd re-checks the network and refreshes the strategies,
                // which may start preload loading.
                requestAd(null, null);
                // If anything is still loading, the LoadWatcher slot is released later in
                // onStrategyFinished; otherwise it is released right away.
                if (PlacementController.this.isLoading()) {
                    freeLoadPending = true;
                } else {
                    LoadWatcher.removeLoading(PlacementController.this);
                }
            }
        });
    }

    public synchronized int getPoolSize() {
        return adPool.size();
    }


    /**
     * Notified on the main thread after new ads land in the pool, higher getPriority first.
     */
    public interface PrioritizedCallback {
        void onReady();

        int getPriority();
    }

    /**
     * Wraps compareByCpm so Collections.sort orders strategy results ascending: lower CPM first
     * and, at equal CPM, later expiry first.
     */
    private class CpmExpiryComparator implements Comparator<AcbAd> {
        @Override
        public int compare(AcbAd ad1, AcbAd ad2) {
            return compareByCpm(ad1, ad2);
        }
    }
}
