package net.vallara.ads.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.vallara.ads.common.device.AcbError;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.load.AdType;

/**
 * Loads the ads of one vendor config through the vendor's adapter. The adapter of vendor key
 * "gdtinterstitial" is net.vallara.ads.adadapter.GdtInterstitialAdapter.GdtInterstitialAdapter, a
 * subclass with a (Context, AdConfig) constructor that implements onLoad and reports through
 * notifyAdsLoaded or notifyLoadFailed. A load reports to its listener once: the ads, a failure, or
 * the config's timeout.
 */
public abstract class AdLoader {

    public interface LoadListener {
        void onLoadFinished(AdLoader loader, List<AcbAd> ads, AcbError error);
    }

    protected final Context context;
    protected final AdConfig vendorConfig;
    private LoadListener loadListener;
    private AdEventListener eventListener;
    private boolean finished;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            notifyLoadFailed(AcbErrors.create(19));
        }
    };

    public AdLoader(Context context, AdConfig vendorConfig) {
        this.context = context;
        this.vendorConfig = vendorConfig;
    }

    /**
     * The adapter for the config's vendor key; null when the app has no adapter for it.
     */
    public static AdLoader create(Context context, AdConfig config) {
        String key = config.getName();
        for (AdType type : AdType.values()) {
            String format = type.getName();
            if (key.endsWith(format) && key.length() > format.length()) {
                String vendor = key.substring(0, key.length() - format.length());
                String name = capitalize(vendor) + (type == AdType.REWARDED_VIDEO ? "RewardedVideo" : capitalize(format)) + "Adapter";
                try {
                    Class<?> adapter = Class.forName("net.vallara.ads.adadapter." + name + "." + name);
                    return (AdLoader) adapter.getConstructor(Context.class, AdConfig.class).newInstance(context, config);
                } catch (Throwable e) {
                    Logger.debug("AdLoader", "no adapter for " + key + ": " + e);
                    return null;
                }
            }
        }
        return null;
    }

    private static String capitalize(String word) {
        return word.substring(0, 1).toUpperCase(Locale.ENGLISH) + word.substring(1);
    }

    public AdConfig getConfig() {
        return vendorConfig;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Asks the vendor for its price; a vendor without bidding prices at its configured eCPM.
     */
    public void startBidding() {
        notifyPriceReady(vendorConfig.getEcpm());
    }

    protected void notifyPriceReady(double price) {
        if (eventListener != null) {
            eventListener.onPriceReady(price);
        }
    }

    /**
     * The vendor's bid failed: the bidding ends with error.
     */
    protected void notifyBidFailed(AcbError error) {
        if (eventListener != null) {
            eventListener.onError(error);
        }
    }

    public void load() {
        configureCache();
        ThreadManager.getInstance().getMainHandler().postDelayed(timeoutTask, vendorConfig.getLoadTimeout());
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                try {
                    onLoad();
                } catch (Throwable e) {
                    notifyLoadFailed(AcbErrors.create(9, e.toString()));
                }
            }
        });
    }

    protected abstract void onLoad();

    /**
     * Sets the vendor's defaults for its ads on the config (AdConfig.setCacheParams) before a load.
     */
    protected void configureCache() {
    }

    /**
     * The vendor's request has gone out.
     */
    public void notifyLoadStarted() {
        Logger.debug("AdLoader", vendorConfig.getName() + " request sent");
    }

    protected void notifyAdsLoaded(List<? extends AcbAd> ads) {
        finish(new ArrayList<AcbAd>(ads), null);
    }

    protected void notifyLoadFailed(AcbError error) {
        finish(null, error);
    }

    private synchronized void finish(List<AcbAd> ads, AcbError error) {
        if (finished) {
            if (ads != null) {
                for (AcbAd ad : ads) {
                    ad.release();
                }
            }
            return;
        }
        finished = true;
        ThreadManager.getInstance().getMainHandler().removeCallbacks(timeoutTask);
        if (loadListener != null) {
            loadListener.onLoadFinished(this, ads, error);
        }
    }

    /**
     * Stops a running load: nothing is reported after this.
     */
    public void release() {
        finished = true;
        loadListener = null;
        eventListener = null;
        ThreadManager.getInstance().getMainHandler().removeCallbacks(timeoutTask);
    }
}
