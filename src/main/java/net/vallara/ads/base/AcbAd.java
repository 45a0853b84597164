package net.vallara.ads.base;

import android.app.Activity;

import net.vallara.ads.common.device.AdEventLogger;
import net.vallara.ads.common.device.ThreadManager;

/**
 * A loaded ad of one vendor config. It expires after the config's expire time; its expire
 * listeners are told then. Shows, clicks and rewards are reported to the ad server's event log.
 */
public abstract class AcbAd {

    public interface AdExpireListener {
        void onExpired(AcbAd ad);

        void onAboutToExpire(AcbAd ad);
    }

    public interface AdCacheExpireListener {
        void onCacheExpired(AcbAd ad);
    }

    protected final AdConfig vendorConfig;
    private final long loadTime = System.currentTimeMillis();
    private final long expiredTime;
    private String uiTag;
    private String adChance;
    private String waterfallId = "";
    private int strategyId;
    private float ecpm = -1;
    private AdExpireListener adExpireListener;
    private AdCacheExpireListener adCacheExpireListener;
    private final Runnable expireTask = new Runnable() {
        @Override
        public void run() {
            AdExpireListener listener = adExpireListener;
            if (listener != null) {
                listener.onExpired(AcbAd.this);
            }
            AdCacheExpireListener cacheListener = adCacheExpireListener;
            if (cacheListener != null) {
                cacheListener.onCacheExpired(AcbAd.this);
            }
        }
    };

    public AcbAd(AdConfig vendorConfig) {
        this.vendorConfig = vendorConfig;
        this.expiredTime = loadTime + vendorConfig.getExpireTime();
        ThreadManager.getInstance().getMainHandler().postDelayed(expireTask, vendorConfig.getExpireTime());
    }

    public AdConfig getVendorConfig() {
        return vendorConfig;
    }

    public float getEcpm() {
        return ecpm >= 0 ? ecpm : vendorConfig.getEcpm();
    }

    /**
     * The price this ad was bought at (a vendor's bid), in place of the config's eCPM.
     */
    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
    }

    /**
     * The vendor's weight in the waterfall; the pool is ordered by it.
     */
    public float getCpmInfo() {
        return vendorConfig.getCpmInfo();
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiredTime;
    }

    public void setAdExpireListener(AdExpireListener listener) {
        this.adExpireListener = listener;
    }

    public void setAdCacheExpireListener(AdCacheExpireListener listener) {
        this.adCacheExpireListener = listener;
    }

    /**
     * The Activity an ad was loaded for; the loaders here load with the application context, so
     * none.
     */
    public Activity getLoadActivity() {
        return null;
    }

    public void setUITag(String uiTag) {
        this.uiTag = uiTag;
    }

    public void setAdChance(String adChance) {
        this.adChance = adChance;
    }

    public void setWaterfallId(String waterfallId) {
        this.waterfallId = waterfallId;
    }

    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
    }

    /**
     * The package of the advertised app, for app-install ads; null otherwise.
     */
    public String getPackageName() {
        return null;
    }

    public String getAdinfo() {
        return vendorConfig.getVendorName() + "_" + vendorConfig.getVendorPlacementId() + "_" + getClass().getSimpleName();
    }

    /**
     * The same creative: the same vendor placement and kind of ad.
     */
    public boolean equalsAd(AcbAd other) {
        return other != null && getAdinfo().equals(other.getAdinfo());
    }

    public void preLoadIcon() {
    }

    public void preLoadImage() {
    }

    /**
     * Frees the ad: its expire timer and listeners go.
     */
    public void release() {
        adExpireListener = null;
        adCacheExpireListener = null;
        ThreadManager.getInstance().getMainHandler().removeCallbacks(expireTask);
        doRelease();
    }

    protected void doRelease() {
    }

    /**
     * The format code the event log gives an ad (1 banner, 2 interstitial, 3 native, 4 splash,
     * 5 rewarded video): the order of AdType.
     */
    private int formatCode() {
        return vendorConfig.getAdType() == null ? 0 : vendorConfig.getAdType().ordinal() + 1;
    }

    protected void logShown() {
        AdEventLogger.logAdImpression(waterfallId, vendorConfig.getPlacementName(), null, vendorConfig, formatCode());
    }

    protected void logClicked() {
        AdEventLogger.logAdClick(waterfallId, null, vendorConfig.getPlacementName(), loadTime, vendorConfig, formatCode());
    }

    protected void logRewarded() {
        AdEventLogger.logAdReward(waterfallId, null, vendorConfig.getPlacementName(), loadTime, vendorConfig, formatCode());
    }
}
