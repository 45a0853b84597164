package net.vallara.ads.base;

import android.app.Activity;
import android.view.ViewGroup;

import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.common.device.EtlProto;
import net.vallara.common.utils.Logger;
import net.vallara.ads.splash.SplashAdListener;

/**
 * A splash ad: it loads and shows in one step inside the container it is given. The splash ad of
 * vendor key "gdtsplash" is net.vallara.ads.adadapter.GdtSplashAd.GdtSplashAd, a subclass with an
 * (AdConfig) constructor that implements onLoad and reports through the notify methods.
 */
public abstract class SplashAd extends AcbAd {
    private static final String FORMAT = "splash";

    private SplashAdListener listener;
    private String adTitle;
    private String adDesc;
    private long loadStart;
    private long loadDuration;
    private int errorCode;
    private boolean loadReported;

    public SplashAd(AdConfig vendorConfig) {
        super(vendorConfig);
    }

    /**
     * The splash ad of the config's vendor; null when the app has none for it.
     */
    public static SplashAd createAcbSplashAd(AdConfig config) {
        String key = config.getName();
        if (!key.endsWith(FORMAT) || key.length() == FORMAT.length()) {
            return null;
        }
        String name = key.substring(0, 1).toUpperCase() + key.substring(1, key.length() - FORMAT.length()) + "SplashAd";
        try {
            Class<?> splashClass = Class.forName("net.vallara.ads.adadapter." + name + "." + name);
            return (SplashAd) splashClass.getConstructor(AdConfig.class).newInstance(config);
        } catch (Throwable e) {
            Logger.debug("SplashAd", "no splash ad for " + key + ": " + e);
            return null;
        }
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public void loadAd(Activity activity, ViewGroup container, SplashAdListener listener) {
        this.listener = listener;
        loadStart = System.currentTimeMillis();
        try {
            onLoad(activity, container);
        } catch (Throwable e) {
            notifyFailed(AcbErrors.create(9, e.toString()));
        }
    }

    protected abstract void onLoad(Activity activity, ViewGroup container);

    /**
     * What this vendor's attempt came to, for the request summary of the event log.
     */
    public EtlProto.RequestInfo getETLVendor() {
        return EtlProto.RequestInfo.newBuilder()
                .setVendor(vendorConfig.getVendorName())
                .setVendorPlacementId(vendorConfig.getVendorPlacementId())
                .setErrorCode(errorCode)
                .setDuration(loadDuration)
                .build();
    }

    /**
     * Reports the load to the listener once: the adapters call this, notifyAdMatched or
     * notifyAdDisplayed, whichever their network gives first, as the sign that their ad is there.
     */
    protected void notifyAdLoadFinished() {
        if (loadReported) {
            return;
        }
        loadReported = true;
        loadDuration = System.currentTimeMillis() - loadStart;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    protected void notifyFailed(AcbError error) {
        loadDuration = System.currentTimeMillis() - loadStart;
        errorCode = error == null ? 0 : error.getCode();
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    /**
     * The vendor has an ad for the request; it shows next.
     */
    protected void notifyAdMatched() {
        Logger.debug("SplashAd", vendorConfig.getName() + " matched");
        notifyAdLoadFinished();
    }

    protected void notifyAdDisplayed() {
        notifyAdLoadFinished();
        logShown();
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    protected void notifyAdDissmissed(SplashAd ad) {
        if (listener != null) {
            listener.onAdDismissed(ad);
        }
    }

    protected void notifyAdClicked(SplashAd ad) {
        logClicked();
        if (listener != null) {
            listener.onAdClicked(ad);
        }
    }
}
