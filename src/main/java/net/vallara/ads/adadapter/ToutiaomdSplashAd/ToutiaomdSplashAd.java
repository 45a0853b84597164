/*
 * Adapts a third-party mediation splash ad to the SplashAd base class. onLoad keeps the container
 * and stops early if the config has no placement id. Otherwise it posts work to the ThreadManager
 * handler, which initializes the SDK and checks the activity, then builds a TTSplashAd for the
 * first placement id and starts a load with a 3000 ms timeout. When the load succeeds,
 * loadCallback reports it and shows the ad in the stored container. splashAdListener then records
 * the network placement and eCPM, and forwards display, click, dismiss and skip events to the base
 * class. splashAd and adContainer are set in onLoad and read by both callbacks.
 */
package net.vallara.ads.adadapter.ToutiaomdSplashAd;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;

import net.vallara.ads.adadapter.ToutiaoMdInitializer;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.SplashAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.ads.splash.SplashAds;

public class ToutiaomdSplashAd extends SplashAd {

    private static final String LOG_TAG = "AcbToutiaomdSplashAd";
    private static final String AD_NETWORK_NAME = "ToutiaomdSplash";

    /**
     * Display listener attached to splashAd before loading. It runs only after loadCallback has
     * shown the ad.
     */
    TTSplashAdListener splashAdListener = new TTSplashAdListener() {
        @Override
        public void onAdShow() {
            Logger.debug(LOG_TAG, "onAdShow");
            vendorConfig.setNetworkPlacementId(splashAd.getAdNetworkRitId());
            try {
                Logger.debug(LOG_TAG, "TtmdPlamentId :"+splashAd.getAdNetworkRitId() +",PreEcpm"+splashAd.getPreEcpm());
                // The pre-eCPM string is divided by 100 for both the vendor config and this ad, so
                // "250" becomes 2.5. A null or non-numeric value throws, the Throwable handler
                // catches it and leaves eCPM unset, and the display is still reported below.
                vendorConfig.setNetworkEcpm(Float.parseFloat(splashAd.getPreEcpm())/100);
                setEcpm(Float.parseFloat(splashAd.getPreEcpm())/100);
            }
            catch (Throwable e) {
                Logger.debug(LOG_TAG, "Ecpm Float.parseFloat fail");
            }

            notifyAdDisplayed();
        }

        @Override
        public void onAdClicked() {
            Logger.debug(LOG_TAG, "onAdClicked");
            notifyAdClicked(ToutiaomdSplashAd.this);
        }

        @Override
        public void onAdDismiss() {
            Logger.debug(LOG_TAG, "onAdDismiss");
            notifyAdDissmissed(ToutiaomdSplashAd.this);
        }

        @Override
        public void onAdSkip() {
            Logger.debug(LOG_TAG, "onAdSkip");
            // A skip is reported through the same dismissal notification as a normal dismiss.
            notifyAdDissmissed(ToutiaomdSplashAd.this);
        }
    };

    TTSplashAdLoadCallback loadCallback = new TTSplashAdLoadCallback() {
        @Override
        public void onSplashAdLoadSuccess() {
            // Load finish is reported before showAd. The null check guards against a success
            // callback arriving while splashAd is unset, although onLoad assigns it before calling
            // loadAd.
            notifyAdLoadFinished();
            if (splashAd != null) {
                splashAd.showAd(adContainer);
            }
            Logger.debug(LOG_TAG, "load splash ad success ");
        }

        @Override
        public void onSplashAdLoadFail(AdError adError) {
            Logger.debug(LOG_TAG, "load splash ad error : " + adError.code + ", " + adError.message);
            notifyFailed(AcbErrors.create(AD_NETWORK_NAME, adError.code + ", " + adError.message));
        }

        @Override
        public void onAdLoadTimeout() {
            Logger.debug(LOG_TAG, "开屏广告加载超时.......");
            notifyFailed(AcbErrors.create(AD_NETWORK_NAME, "Time out"));
        }
    };
    private TTSplashAd splashAd;
    private ViewGroup adContainer;

    public ToutiaomdSplashAd(AdConfig adconfig) {
        super(adconfig);
    }

    @Override
    public void onLoad(final Activity activity, final ViewGroup container) {
        this.adContainer = container;

        // This configured timeout, which defaults to 3000 when absent, is only logged.
        Logger.log("Toutiaomd finalTimeout == " + ConfigUtils.optInteger(SplashAds.getAdapterConfig(), 3000, "toutiaosplash", "loadTimeOut"));

        String[] allPlamentIds = vendorConfig.getPlacementIds();
        // An empty placement array fails at once with error code 15, before any SDK work is
        // posted.
        if (allPlamentIds.length <= 0) {
            Logger.log("Toutiaomd Splash Adapter onLoad() must have plamentId");
            notifyFailed(AcbErrors.create(15));
            return;
        }

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Initialization is requested on every load. Its outcome is read back through
                // isInitialized rather than through a callback.
                ToutiaoMdInitializer.doInit(null, null);
                Logger.log("ToutiaomdAdCommon.isAlreadyInit()   " + ToutiaoMdInitializer.isInitialized());
                if (!ToutiaoMdInitializer.isInitialized()) {
                    notifyFailed(AcbErrors.create(vendorConfig.getVendorName(), "not initialized"));
                    return;
                }

                // The activity is checked inside the posted task, so a null activity fails with
                // code 23 only after initialization has run.
                if (activity == null) {
                    notifyFailed(AcbErrors.create(23));
                    return;
                }

                // Only the first placement id is used, even when the config lists several.
                splashAd = new TTSplashAd(activity, vendorConfig.getPlacementIds()[0]);
                splashAd.setTTAdSplashListener(splashAdListener);

                AdSlot adSlot = new AdSlot.Builder()
                        .setImageAdSize(1080, 1920)
                        .build();

                // Both values default to an empty string when the adapter config lacks the
                // toutiaosplash entries.
                String lastappid = ConfigUtils.getString(SplashAds.getAdapterConfig(), "", "toutiaosplash", "lastappid");
                String lastadid = ConfigUtils.getString(SplashAds.getAdapterConfig(), "", "toutiaosplash", "lastadid");
                Logger.log("Toutiaomd lastappid == " + lastappid + "，lastadid == " + lastadid);
                PangleNetworkRequestInfo pangleNetworkRequestInfo= new PangleNetworkRequestInfo(lastappid,lastadid);
                splashAd.loadAd(adSlot,pangleNetworkRequestInfo,loadCallback, 3000);
            }
        });
    }
}
