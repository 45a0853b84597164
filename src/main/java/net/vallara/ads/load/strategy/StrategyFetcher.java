/*
 * Fetches a placement's waterfall strategy from the ad server and keeps a local strategy cache in
 * step with the answer. A load builds an ad request from the cached strategy's id and timestamps
 * plus targeting info, then posts it as JSON. The response flag picks one of three paths: keep the
 * cache, update it from a follow-up waterfall request, or replace it. Where a server-bid ad came
 * back, an AdLoader is run for it. Every path ends in notifyResult, which reports to the listener
 * only while the state is RUNNING, so each load reports at most once. strategyCache, cachedAds,
 * adResult and loadedFromCache are shared across these steps and shape the reported result.
 */
package net.vallara.ads.load.strategy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ad.adcaffe.Model.AdRequest;
import com.ad.adcaffe.Model.AdResponse;
import com.ad.adcaffe.Model.AdServerStrategyResponse;
import com.ad.adcaffe.Model.ResponseImp;
import com.ad.adcaffe.Model.StrategyWaterfall;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.vallara.ads.adserver.AdRequestHelper;
import net.vallara.ads.adserver.AdRequestParams;
import net.vallara.ads.adserver.AdServerUrls;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AdEventListener;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.common.device.AcbError;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.common.http.HttpRequest;
import net.vallara.ads.common.http.connection.HttpConnection.HttpMethod;
import net.vallara.ads.load.PlacementConfig;
import net.vallara.ads.load.loader.LoadStrategy.FetchState;
import net.vallara.goldeneye.config.TargetingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyFetcher {

    /**
     * Receives the fromCache flag, an error (null on every notifyFailure path), and the loaded
     * ads, if any.
     */
    public interface ResultCallback {
        void onComplete(boolean fromCache, AcbError error, List<AcbAd> ads);
    }

    protected Context context;
    protected PlacementConfig config;
    /**
     * Used as both the connect and read timeout, and as the whole time budget that a follow-up
     * waterfall fetch may use.
     */
    private int timeoutMs = 10000;
    /**
     * True when timeoutMs came from the placement config, so that a later config without a timeout
     * restores the 10000 ms default.
     */
    private boolean hasCustomTimeout;
    /**
     * Zero means not yet computed; in that case it is parsed lazily from the config's default
     * strategy id.
     */
    private int cachedVersion = 0;
    private ResultCallback listener;
    private FetchState state;

    private HttpRequest httpRequest;
    /**
     * Static, so setServerUrl changes the endpoint for every instance's later loads.
     */
    private static String serverUrl = AdServerUrls.sapiUrl;
    private String requestId;
    private JSONObject requestJson;
    private Strategy strategyCache;
    private long requestStartTime;
    private WaterfallConfigRequest fetchTask;

    /**
     * Flag from the latest response; a non-zero value lets notifyResult add the server-bid ad to
     * cachedAds.
     */
    private int strategyFlag;
    private boolean loadedFromCache;
    private PlacementConfig placement;
    private AdLoader baseLoader;
    private PlacementConfig.AdResult cachedAds;
    private AdConfig adResult;

    public StrategyFetcher(Context context, PlacementConfig placementConfig) {
        this.context = context;
        this.state = FetchState.IDLE;
        this.httpRequest = null;
        // The config must be set before initCache, which reads the placement name from it.
        setPlacement(placementConfig);
        initCache();
    }

    public String getRequestId() {
        return requestId;
    }

    public void setTimeout(int timeoutMs) {
        // Takes effect only when the placement config defines no timeout (a negative value) and
        // the argument is non-negative, so a config timeout always wins.
        if (config.getStrategyTimeout() < 0 && timeoutMs >= 0) {
            this.timeoutMs = timeoutMs;
            this.hasCustomTimeout = false;
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setPlacement(PlacementConfig placementConfig) {
        config = placementConfig;
        if (config == null) {
            return;
        }
        // A non-negative config timeout wins; a value of 0 makes every load fail at once.
        if (config.getStrategyTimeout() >= 0) {
            this.timeoutMs = config.getStrategyTimeout();
            this.hasCustomTimeout = true;
        } else {
            // The default is restored only if the old value came from a config, which keeps any
            // value passed to setTimeout.
            if (this.hasCustomTimeout) {
                this.timeoutMs = 10000;
            }
        }
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public int getCachedVersion() {
        if (cachedVersion == 0) {
            // Integer.parseInt throws NumberFormatException if the default strategy id is not a
            // decimal number.
            cachedVersion = Integer.parseInt(config.getDefaultStrategyId());
        }
        return cachedVersion;
    }

    public boolean hasValidCache() {
        if (strategyCache == null) {
            return false;
        }
        // A cached strategy counts as valid only while its server-bidding flag is set.
        return strategyCache.isServerBidding();
    }

    public PlacementConfig.AdResult getCachedAds() {
        if (cachedAds == null) {
            // Builds the result from the current strategyCache on first access.
            updateCache();
        }
        return cachedAds;
    }

    /**
     * Cancels the HTTP request, the ad loader and the follow-up fetch, then returns to IDLE. Any
     * callback that arrives later is dropped by the RUNNING check in notifyResult.
     */
    public void reset() {
        if (httpRequest != null) {
            httpRequest.cancel();
            httpRequest = null;
        }
        if (baseLoader != null) {
            baseLoader.release();
            baseLoader = null;
        }
        if (fetchTask != null) {
            fetchTask.cancel();
            fetchTask = null;
        }
        state = FetchState.IDLE;
    }

    public boolean isRunning() {
        return state == FetchState.RUNNING;
    }

    public void load() {
        // A second call during a fetch is ignored; the running fetch reports once.
        if (state == FetchState.RUNNING) {
            return;
        }
        loadedFromCache = false;
        requestId = null;
        // The state is not RUNNING yet at this point, so notifyResult returns without calling the
        // listener.
        if (config == null || config.getAdServerKey() == null || config.getAdServerKey().length() == 0) {
            notifyFailure();
            return;
        }
        state = FetchState.RUNNING;
        if (httpRequest != null) {
            httpRequest.cancel();
            httpRequest = null;
        }
        // The state is already RUNNING here, so this failure does reach the listener.
        if (timeoutMs == 0) {
            notifyFailure();
            return;
        }
        requestJson = null;
        try {
            placement = config;
            // Sends the cached strategy's detailed timestamp, id and timestamp, or 0 for each when
            // nothing is cached, so the server can answer relative to what the client holds.
            AdRequestParams requestParams = new AdRequestParams(context,
                    strategyCache != null ? strategyCache.getDetailedTs() : 0,
                    strategyCache != null ? strategyCache.getStrategyId() : 0,
                    strategyCache != null ? strategyCache.getStrategyTs() : 0,
                    TargetingInfo.getUserInfo(context),
                    TargetingInfo.getAppInfo(),
                    TargetingInfo.getDeviceInfo(),
                    TargetingInfo.getSegmentInfo(),
                    TargetingInfo.getCustomInfo(),
                    TargetingInfo.getExtraInfo(),
                    placement);
            AdRequest adRequest = AdRequestHelper.buildAdRequest(context, requestParams);
            requestId = adRequest.bid;
            Gson gson = new Gson();
            String requestString = gson.toJson(adRequest, AdRequest.class);
            requestJson = new JSONObject(requestString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!hasRequestBody()) {
            notifyFailure();
            return;
        }
        httpRequest = new HttpRequest(serverUrl, HttpMethod.POST);
        String body = requestJson.toString();
        httpRequest.setBody(body);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (!headers.isEmpty()) {
            httpRequest.setHeaders(headers);
        }
        httpRequest.setConnectTimeout(timeoutMs).setReadTimeout(timeoutMs);
        httpRequest.setCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onFinished(HttpRequest request) {
                if (!request.isSucceeded()) {
                    notifyFailure();
                    Logger.error("ge-strategy cube connection failed");
                    return;
                }
                // A 304 is reported as a failure with no error, and the cache stays unchanged.
                if (httpRequest.getResponseCode() == 304) {
                    notifyFailure();
                    return;
                }
                Gson gson = new Gson();
                AdServerStrategyResponse response;
                try {
                    response = gson.fromJson(request.getBodyString(), AdServerStrategyResponse.class);
                } catch (Exception e) {
                    notifyFailure();
                    return;
                }
                if (response == null || response.getStrategy() == null) {
                    notifyFailure();
                    return;
                }
                // Must run before handleStrategy because applyResult and notifyResult read
                // adResult.
                storeAdResult(response);
                handleStrategy(response);
            }

            @Override
            public void onFailed(HttpRequest request, AcbError error) {
                Logger.debug("AdServerStrategy", "fetch remote config error : " + error.getMessage());
                notifyFailure();
                Logger.error("ge-strategy cube connection failed");
            }
        });
        httpRequest.startAsync(ThreadManager.getInstance().getHandler());
        // Set after the request starts; the follow-up fetch deducts the time elapsed since then
        // from timeoutMs.
        requestStartTime = System.currentTimeMillis();
    }

    private boolean hasRequestBody() {
        return requestJson != null;
    }

    /**
     * 处理服务端返回的策略
     */
    private void handleStrategy(@NonNull AdServerStrategyResponse response) {
        // Any flag other than 0, 1 or 2 takes no branch, so nothing is reported and the state
        // stays RUNNING until reset or destroy.
        AdServerStrategyResponse.StrategyBean strategyBean = response.getStrategy();
        if (strategyBean == null) {
            notifyFailure();
            return;
        }
        strategyFlag = strategyBean.getFlag();
        int strategyId = strategyBean.getStrategy_id();
        long strategyTs = strategyBean.getStrategy_ts();
        String conciseWaterfallJson = strategyBean.getWaterfall();
        long detailedTs = response.getWaterfall_ts();
        int refreshConfig = response.getRefresh_config();
        switch (strategyFlag) {
            // Flag 0 keeps any existing cache, or creates one from the ids alone, and then loads
            // the server-bid ad.
            case 0:
                cacheFromStrategy(strategyId, strategyTs, detailedTs);
                break;
            // Flag 1 reuses the cached strategy and may fetch a detailed waterfall.
            case 1:
                handleRemoteConfig(response, detailedTs);
                break;
            // Flag 2 carries a new concise waterfall in the response.
            case 2:
                handleStrategyString(conciseWaterfallJson, strategyId, strategyTs, detailedTs, refreshConfig);
                break;
        }
    }

    private void notifyResult(AcbError error, List<AcbAd> ads) {
        try {
            // Only the first result of a RUNNING fetch is reported; the state becomes IDLE at
            // once.
            if (state != FetchState.RUNNING) {
                return;
            }
            state = FetchState.IDLE;
            if (requestId == null) {
                requestId = UUID.randomUUID().toString();
            }
            // A server-bid ad from a non-zero-flag response is added to the cached ads and counts
            // as loaded from cache.
            if (adResult != null && strategyFlag != 0) {
                cachedAds.add(adResult);
                loadedFromCache = true;
            } else if (cachedAds != null && cachedAds.isUpdated()) {
                loadedFromCache = true;
            }
            // The version becomes the cached strategy id only if that id is non-zero and either
            // the applied result used it or server bidding is on. For example, id 7 with bidding
            // enabled gives 7; anything else falls back to the default id.
            if (strategyCache != null && strategyCache.getStrategyId() != 0 && ((cachedAds != null && cachedAds.strategyApplied) || hasValidCache())) {
                cachedVersion = strategyCache.getStrategyId();
            } else {
                cachedVersion = Integer.parseInt(config.getDefaultStrategyId());
            }
            listener.onComplete(loadedFromCache, error, ads);
        } catch (Throwable throwable) {

        }
    }

    private void storeAdResult(AdServerStrategyResponse response) {
        // Cleared first so that an ad from an earlier response is never reused.
        adResult = null;
        AdResponse adResponse = response.getAdResp();
        if (adResponse != null) {
            // Only the first impression and its first ad are used, and the price is narrowed to
            // float.
            ResponseImp imp = adResponse.getImp().get(0);
            AdRequestHelper.requestAd(imp.getPlacementid(), imp.getAds().get(0), adResponse.getId());
            adResult = AdConfig.create(AdRequestHelper.toAdcaffeKey(placement.getAdType().getName()), placement.getPlacementName(),
                    (float) imp.getAds().get(0).getPrice(),
                    placement.getAdType(), imp.getPlacementid());
        }
    }

    private void cacheFromStrategy(int strategyId, long strategyTs, long detailedTs) {
        // An existing cache is kept as it is; a new one gets no waterfalls and has server bidding
        // on.
        if (strategyCache == null) {
            Strategy strategy = new Strategy(strategyId, strategyTs, null, detailedTs, null, null);
            strategy.enableServerBidding();
            strategyCache = strategy;
            StrategyCache.saveStrategy(context, placement.getPlacementName(), strategy);
            StrategyCache.cacheStrategy(placement.getPlacementName(), strategy);
            updateCache();
        }
        applyResult();
    }

    /**
     * 用新的策略id和瀑布流更新缓存的策略
     */
    private void updateCacheWithArray(int strategyId, JSONArray concise) {
        // Does nothing when no strategy is cached.
        Strategy strategy = strategyCache;
        if (strategy != null) {
            strategy.setStrategyId(strategyId);
            strategy.setConciseWaterfall(concise);
            StrategyCache.saveStrategy(context, placement.getPlacementName(), strategyCache);
            StrategyCache.cacheStrategy(placement.getPlacementName(), strategyCache);
            updateCache();
        }
    }

    /**
     * 用refresh返回的瀑布流更新缓存的策略
     *
     * @param refreshTs      refresh的策略ts
     * @param detailedWaterfallArray refresh返回的瀑布流
     */
    private void updateCacheTimestamp(long refreshTs, JSONArray detailedWaterfallArray) {
        // Does nothing when no strategy is cached.
        Strategy strategy = strategyCache;
        if (strategy != null) {
            strategy.setDetailedTs(refreshTs);
            strategy.setDetailedWaterfall(detailedWaterfallArray);
            StrategyCache.saveStrategy(context, placement.getPlacementName(), strategyCache);
            StrategyCache.cacheStrategy(placement.getPlacementName(), strategyCache);
            updateCache();
        }
    }

    private void handleRemoteConfig(@NonNull final AdServerStrategyResponse response, final long detailedTs) {
        // Flag 1 relies on a cached strategy, so without one the fetch fails.
        if (strategyCache == null) {
            notifyFailure();
            return;
        }
        // When the cached strategy is not marked for caching, server bidding is turned off and the
        // waterfall is used instead.
        if (!strategyCache.shouldCache()) {
            strategyCache.disableServerBidding();
            if (response.getRefresh_config() == 1) {
                fetchTask = new WaterfallConfigRequest(placement.getPlacementName(), strategyCache.getStrategyId(), new WaterfallConfigRequest.Listener() {
                    @Override
                    public void onResult(AcbError error, JSONArray detailedWaterfallArray) {
                        if (error == null && detailedWaterfallArray != null) {
                            updateCacheTimestamp(detailedTs, detailedWaterfallArray);
                        }
                        // The listener always gets a null error and no ads here; success shows
                        // only through the refreshed cache.
                        notifyFailure();
                    }
                });
                long responseTimeout = -1;
                if (this.timeoutMs > 0) {
                    // Remaining budget from the whole timeout. For example, 10000 ms with 3500 ms
                    // already spent leaves 6500 ms for the follow-up fetch.
                    responseTimeout = this.timeoutMs - (System.currentTimeMillis() - requestStartTime);
                    if (responseTimeout <= 0) {
                        // On timeout the cached ads are rebuilt first if they are missing or
                        // empty, so callers still have a configuration.
                        if (cachedAds == null || cachedAds.getConfigs().isEmpty()) {
                            updateCache();
                        }
                        notifyFailure();
                        Logger.error("ge-strategy-service time out");
                        return;
                    }
                }
                fetchTask.fetch((int) responseTimeout);
            } else {
                if (cachedAds == null || cachedAds.getConfigs().isEmpty()) {
                    updateCache();
                }
                notifyFailure();
            }
        } else {
            applyResult();
        }
    }

    private void handleStrategyString(String conciseWaterfallJson, final int strategyId, final long strategyTs, final long detailedTs, int refreshConfig) {
        final JSONArray conciseWaterfallArray = parseJsonArray(conciseWaterfallJson);
        // Takes the raw string, so an unparsable waterfall counts as having no vendors and leads
        // to a bidding-only strategy.
        if (hasNoVendors(conciseWaterfallJson)) {
            // A bidding-only strategy replaces the cache, and its detailed timestamp is 0 because
            // it has no detailed waterfall.
            Strategy strategy = new Strategy(strategyId, strategyTs, conciseWaterfallArray, 0, null, null);
            strategy.enableServerBidding();
            strategyCache = strategy;
            strategyCache.enableServerBidding();
            StrategyCache.saveStrategy(context, placement.getPlacementName(), strategy);
            StrategyCache.cacheStrategy(placement.getPlacementName(), strategy);
            updateCache();
            applyResult();
        } else {
            // A detailed waterfall is fetched only when the server asks for a refresh and supplies
            // a non-zero strategy id.
            if (refreshConfig == 1 && strategyId != 0) {
                fetchTask = new WaterfallConfigRequest(placement.getPlacementName(), strategyId, new WaterfallConfigRequest.Listener() {
                    @Override
                    public void onResult(AcbError error, JSONArray detailedWaterfallArray) {
                        // A zero strategy timestamp keeps the fetched waterfall out of the cache.
                        if (error == null && detailedWaterfallArray != null && strategyTs != 0) {
                            cacheFromLoadedAds(detailedWaterfallArray, strategyId, strategyTs, conciseWaterfallArray, detailedTs);
                        }
                        notifyFailure();
                    }
                });
                long responseTimeout = -1;
                if (this.timeoutMs > 0) {
                    responseTimeout = this.timeoutMs - (System.currentTimeMillis() - requestStartTime);
                    if (responseTimeout <= 0) {
                        notifyFailure();
                        Logger.error("ge-strategy-service time out");
                        return;
                    }
                }
                fetchTask.fetch((int) responseTimeout);
            } else {
                // Without a refresh, the existing cache takes the new id and concise waterfall
                // with bidding off; with no cache, nothing is stored.
                if (strategyCache != null) {
                    strategyCache.disableServerBidding();
                }
                updateCacheWithArray(strategyId, conciseWaterfallArray);
                notifyFailure();
            }
        }
    }

    private void cacheFromLoadedAds(JSONArray detailedWaterfallArray, int strategyId, long strategyTs, JSONArray conciseWaterfallArray, long detailedTs) {
        Strategy tmpStrategy = new Strategy(strategyId, strategyTs, conciseWaterfallArray, detailedTs, detailedWaterfallArray, null);
        // An unusable strategy is discarded and the previous cache stays in place.
        if (tmpStrategy.isUsable()) {
            strategyCache = tmpStrategy;
            strategyCache.disableServerBidding();
            StrategyCache.saveStrategy(context, placement.getPlacementName(), strategyCache);
            StrategyCache.cacheStrategy(placement.getPlacementName(), strategyCache);
            updateCache();
        }
    }

    private boolean hasNoVendors(String strategyJson) {
        StrategyWaterfall[] waterfalls = parseWaterfalls(strategyJson);
        // Returns true for null, empty, or vendor-free arrays; a single waterfall with vendor ids
        // is enough to return false.
        if (waterfalls != null && waterfalls.length > 0) {
            for (StrategyWaterfall waterfall : waterfalls) {
                if (!waterfall.getVendorIds().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    private StrategyWaterfall[] parseWaterfalls(String waterfallJson) {
        Gson gson = new Gson();
        StrategyWaterfall[] waterfalls = null;
        try {
            waterfalls = gson.fromJson(waterfallJson, StrategyWaterfall[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return waterfalls;
    }

    private JSONArray parseJsonArray(String s) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    private void updateCache() {
        // Records whether a previous result existed before it is rebuilt from the current
        // strategy, which may be null.
        loadedFromCache = cachedAds != null;
        cachedAds = StrategyCache.applyStrategy(context, config, strategyCache);
    }

    private void initCache() {
        if (strategyCache == null) {
            // Loads the persisted strategy only once, when the instance is built.
            strategyCache = StrategyCache.loadStrategy(context, config.getPlacementName());
        }
    }

    private void applyResult() {
        // Every caller sets or checks strategyCache first, so it is non-null here.
        strategyCache.enableServerBidding();
        loadedFromCache = true;
        if (cachedAds == null) {
            cachedAds = new PlacementConfig.AdResult(null, config.getPlacementName(), config.getAdType());
        }
        cachedAds.refresh();
        // Without a server-bid ad the cache is still refreshed, but the fetch reports failure.
        if (adResult == null) {
            notifyFailure();
            return;
        }
        if (baseLoader != null) {
            baseLoader.release();
            baseLoader = null;
        }
        baseLoader = AdLoader.create(context, adResult);
        if (baseLoader == null) {
            notifyFailure();
            return;
        }
        baseLoader.setLoadListener(new AdLoader.LoadListener() {
            @Override
            public void onLoadFinished(AdLoader loader, List<AcbAd> result, AcbError error) {
                notifyResult(error, result);
            }
        });
        // With bidding enabled, the ad loads only once a price arrives; a bidding error is
        // reported directly.
        if (baseLoader.getConfig().isBiddingEnabled()) {
            baseLoader.setEventListener(new AdEventListener() {
                @Override
                public void onPriceReady(double price) {
                    baseLoader.load();
                }

                @Override
                public void onError(AcbError loadError) {
                    notifyResult(loadError, null);
                }
            });
            baseLoader.startBidding();
        } else {
            baseLoader.load();
        }
    }

    private void notifyFailure() {
        notifyResult(null, null);
    }

    public AdConfig getAdResult() {
        return adResult;
    }

    /**
     * After this the listener is gone and the state is no longer RUNNING, so any pending callback
     * is dropped.
     */
    public void destroy() {
        reset();
        listener = null;
        state = FetchState.DESTROYED;
    }
}
