/*
 * Loads a KsAdSDK splash ad into a container supplied by the caller and maps the SDK's callbacks
 * onto the notify methods of SplashAd. onLoad checks two things on the calling thread: an app id
 * in the adapter config and at least one placement id. It then posts the remaining work to the
 * ThreadManager handler. There it requests initialization, checks the activity, parses the first
 * placement id as a long and asks the load manager for a splash ad. When the ad is usable, its
 * view replaces everything in the container.
 */
package net.vallara.ads.adadapter.KuaishouSplashAd;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import net.vallara.ads.adadapter.KuaishouInitializer;
import net.vallara.ads.base.SplashAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.splash.SplashAds;

public class KuaishouSplashAd extends SplashAd {


    /**
     * Hands the vendor configuration to SplashAd; the vendorConfig field that onLoad reads comes
     * from the base class.
     */
    public KuaishouSplashAd(AdConfig vendorConfig) {
        super(vendorConfig);
    }

    @Override
    protected void onLoad(final Activity activity, final ViewGroup container) {

        //appId
        String appid = ConfigUtils.getString(SplashAds.getAdapterConfig(), "", new String[]{"kuaishousplash", "appid"});
        // The app id is looked up under the path kuaishousplash then appid; if it is absent or
        // empty, the load fails with error 15 before any SDK work.
        if (TextUtils.isEmpty(appid)) {
            Logger.error("Kuaishou Splash Adapter onLoad() must have appId");
            notifyFailed(AcbErrors.create(15));
            return;
        }



        //plamentId
        if (vendorConfig.getPlacementIds().length <= 0) {
            // Only the first placement id is used later, so an empty array fails here with the
            // same code as a missing app id.
            Logger.error("Kuaishou Splash Adapter onLoad() must have plamentId");
            notifyFailed(AcbErrors.create(15));
            return;
        }

        // The remaining steps run on the handler, so onLoad returns before any result and outcomes
        // arrive asynchronously through notify calls.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Each load requests initialization with null arguments and then checks the result
                // right away; a false result fails the load with a vendor-named error instead of
                // waiting.
                KuaishouInitializer.doInit(null , null);
                Logger.debug("KuaishouAdCommon.isAlreadyInit()   " + KuaishouInitializer.isInitialized());
                if (!KuaishouInitializer.isInitialized()) {
                    notifyFailed(AcbErrors.create(vendorConfig.getVendorName(), "not initialized"));
                    return;
                }
                // The activity is checked only after initialization, because it is needed later to
                // build the splash view.
                if(activity == null){
                    notifyFailed(AcbErrors.create(23));
                    return;
                }
                long posId;
                try {
                    // Placement ids are strings; one that is not a decimal long, such as "12ab",
                    // fails here and never reaches the SDK.
                    posId = Long.parseLong(vendorConfig.getPlacementIds()[0]);
                } catch (Throwable e) {
                    notifyFailed(AcbErrors.create("KuaishouSplash", "Long.parseLong Throwable"));
                    return;
                }
                Logger.debug("AcbKuaishouSplashAdposId : "  + posId);
                KsScene scene = new KsScene.Builder(posId).build();
                if (KsAdSDK.getLoadManager() != null) {
                    KsAdSDK.getLoadManager().loadSplashScreenAd(scene , new KsLoadManager.SplashScreenAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            Logger.debug("Kuaishou Splash onError ====> errorCode = " + code + " , errorMsg = " + msg);
                            // Only the message goes into the reported error; the numeric code
                            // appears just in the debug log.
                            notifyFailed(AcbErrors.create("KuaishouSplash", msg));
                        }

                        @Override
                        public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ad) {
                            // A null ad, or one whose isAdEnable returns false, goes to the else
                            // branch and is reported as a failure.
                            if (ad != null && ad.isAdEnable()) {
                                // 1. 获取开屏View
                                View view = ad.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                                    // 2. 设置开屏广告交互监听
                                    @Override
                                    public void onSkippedAd() {
                                        Logger.info("AcbKuaishouSplashAd", "onSkippedAd");
                                        // Skipping and the natural end of the show both report
                                        // dismissal, so the caller gets the same signal on either
                                        // path.
                                        notifyAdDissmissed(KuaishouSplashAd.this);
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        Logger.info("AcbKuaishouSplashAd", "onAdClicked");
                                        notifyAdClicked(KuaishouSplashAd.this);
                                    }

                                    @Override
                                    public void onAdShowError(int code, String extra) {
                                        Logger.info("AcbKuaishouSplashAd", "onAdShowError");
                                        // A failure during display is reported through
                                        // notifyFailed, the same channel that load failures use.
                                        notifyFailed(AcbErrors.create("KuaishouSplash", extra));
                                    }

                                    @Override
                                    public void onAdShowStart() {
                                        Logger.info("AcbKuaishouSplashAd", "onAdShowStart");
                                        // Display is reported when the SDK starts showing, not
                                        // when the view is added to the container.
                                        notifyAdDisplayed();
                                    }

                                    @Override
                                    public void onAdShowEnd() {
                                        Logger.info("AcbKuaishouSplashAd", "onAdShowEnd");
                                        notifyAdDissmissed(KuaishouSplashAd.this);
                                    }
                                });
                                // 3. 渲染开屏View
                                container.removeAllViews();
                                // The container's old children are cleared first, so the splash
                                // view fills it alone at MATCH_PARENT in both directions.
                                view.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                container.addView(view);
                            } else {
                                Logger.debug("Kuaishou Splash onError ====> 快手的广告不可用");
                                notifyFailed(AcbErrors.create("KuaishouSplash", "Kuaishou Splash onError ====> 快手的广告不可用"));
                            }
                        }
                    });
                }
            }
        });

    }
}
