/*
 * Loads a single interstitial from the vendor SDK and hands it to the base loader as a
 * GdtInterstitialAd. onLoad checks the app ID, placement IDs and requirements, picks an activity
 * by the configured videoAdType, then posts SDK setup onto the ThreadManager handler. There the
 * listener reports success from onADReceive for image ads or onVideoCached for fullscreenvideo
 * ads. It later forwards exposure, click and close events to the stored ad. The ad field is shared
 * between the load callbacks and the event callbacks, so events reach whichever wrapper was
 * created last.
 */
package net.vallara.ads.adadapter.GdtInterstitialAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

import net.vallara.AcbSdk;
import net.vallara.ads.adadapter.GdtInitializer;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.interstitialad.InterstitialManager;

public class GdtInterstitialAdapter extends AdLoader {

    private UnifiedInterstitialAD interstitialAD;
    private GdtInterstitialAd ad;
    /**
     * Fallback for the interstitialApi config key; only the value 2_0 makes the posted task build
     * and load an ad.
     */
    private String apiVersion = "2_0";

    public GdtInterstitialAdapter(Context context, AdConfig vendorConfig) {
        super(context, vendorConfig);
    }

    /**
     * Only gates on the platform API level: below 9 it logs and returns false, otherwise true; the
     * context is not used.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < 9) {
            Logger.error("Failed to Create Ad, The Android version wasn't supported! Baidu support version is 9");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passes the shared ThreadManager handler, the same one onLoad posts to; isSdkReady reports
     * the initializer's state.
     */
    public static void initializeSDK(Application application, Runnable initCallback) {
        GdtInitializer.initialize(application, initCallback, ThreadManager.getInstance().getHandler());
    }

    /**
     * Used only on the non-image path, after the SDK object is constructed and before
     * loadFullScreenAD. Start muting comes from the videoStartMuted key, with true passed as the
     * fallback.
     */
    private void configureVideo() {
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(ConfigUtils.getBoolean(vendorConfig.getVendorConfig(), true, new String[]{"videoStartMuted"}))
                .setAutoPlayPolicy(1)
                .build();
        interstitialAD.setVideoOption(option);
        interstitialAD.setVideoPlayPolicy(1);
    }

    protected boolean isSdkReady() {
        return GdtInitializer.isInitialized();
    }

    @Override
    public void configureCache() {
        vendorConfig.setCacheParams(3600, 100, 5);
    }

    @Override
    protected void onLoad() {
        // The app ID check comes first; an empty result fails the load before placement IDs are
        // looked at.
        String appId = AdConfigHelper.getString("", new String[]{});
        if (TextUtils.isEmpty(appId)) {
            Logger.error("Gdt Interstitial Adapter onLoad() must have appId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (vendorConfig.getPlacementIds().length <= 0) {
            Logger.error("Gdt Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (AdValidator.isValid(context, vendorConfig.getRequirements())) {
            // Falls back to image. The value decides the activity source, the load call and which
            // listener callback reports success; each comparison is an exact string match.
            final String videoAdType = ConfigUtils.getString(vendorConfig.getVendorConfig(), "image", new String[]{"videoAdType"});
            Activity activity = null;
            // Image ads take the activity from InterstitialManager, and any other type takes the
            // SDK's current activity. Either way a null activity fails the load before anything is
            // posted.
            if (videoAdType.equals("image")) {
                activity = InterstitialManager.getInstance().getActivity();
                if (activity == null) {
                    Logger.info("Gdt Interstitial Adapter onLoad() must have activity");
                    notifyLoadFailed(AcbErrors.create(23));
                    return;
                }
            } else {
                activity = AcbSdk.getInstance().getCurrentActivity();
                if (activity == null) {
                    Logger.info("Gdt Interstitial Adapter onLoad() must have activity");
                    notifyLoadFailed(AcbErrors.create(23));
                    return;
                }
            }
            // A final copy so the anonymous Runnable and listener can capture it; it becomes the
            // ad's load activity.
            final Activity loadActivity = activity;
            // SDK objects are created and loaded on the ThreadManager handler, so onLoad returns
            // before the load begins.
            ThreadManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    String api = ConfigUtils.getString(vendorConfig.getVendorConfig(), apiVersion, new String[]{"interstitialApi"});
                    Logger.info("Gdt Interstitial Adapter:" + api
                            + ", videoAdType:" + videoAdType);

                    if(api.equals("2_0")){
                        interstitialAD = new UnifiedInterstitialAD(loadActivity, vendorConfig.getPlacementIds()[0], new UnifiedInterstitialADListener() {
                            @Override
                            public void onADReceive() {
                                Logger.debug("GdtInterstitialAdapter", "AcbGdtInterstitialAd onADReceive，是图文吗？答："
                                        + videoAdType.equals("image"));
                                // Image ads are reported as soon as the ad is received, with
                                // fullScreen false so show uses the regular show call.
                                if(videoAdType.equals("image")) {
                                    ad = new GdtInterstitialAd(vendorConfig, interstitialAD, loadActivity, false);
                                    ArrayList<AcbAd> ads = new ArrayList<>();
                                    ads.add(ad);
                                    notifyAdsLoaded(ads);
                                }
                            }

                            @Override
                            public void onVideoCached() {
                                Logger.debug("GdtInterstitialAdapter", "AcbGdtInterstitialAd onVideoCached，是视频吗？答："
                                        + videoAdType.equals("fullscreenvideo"));
                                // Video ads are reported only once the video is cached; fullScreen
                                // true routes show to showFullScreenAD.
                                if(videoAdType.equals("fullscreenvideo")) {
                                    ad = new GdtInterstitialAd(vendorConfig, interstitialAD, loadActivity, true);
                                    ArrayList<AcbAd> ads = new ArrayList<>();
                                    ads.add(ad);
                                    notifyAdsLoaded(ads);
                                }
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                // A null error still produces a message, so the failure is
                                // reported with a reason.
                                String errorStr = "Gdt ";
                                if (adError == null) {
                                    errorStr += "Error null";
                                } else {
                                    errorStr += "Error code " + adError.getErrorCode() + " Error msg " + adError.getErrorMsg();
                                }
                                notifyLoadFailed(AcbErrors.create("GdtInterstitial", errorStr));
                            }

                            @Override
                            public void onADOpened() {
                                Logger.debug("GdtInterstitialAdapter", "AcbGdtInterstitialAd adDisplayed");
                            }

                            @Override
                            public void onADLeftApplication() {
                            }

                            @Override
                            public void onADExposure() {
                                Logger.debug("GdtInterstitialAdapter", "AcbGdtInterstitialAd adImpression");
                                // These event callbacks go through the ad field set by the success
                                // callbacks above.
                                ad.notifyAdDisplayed();
                            }

                            @Override
                            public void onADClicked() {
                                Logger.debug("GdtInterstitialAdapter", "AcbGdtInterstitialAd adClicked");
                                ad.onClick();
                            }

                            @Override
                            public void onADClosed() {
                                Logger.debug("GdtInterstitialAdapter", "AcbGdtInterstitialAd adClosed");
                                ad.onClose();
                            }
                        });
                        // Load started is signaled after the listener is attached and before the
                        // load request.
                        notifyLoadStarted();
                        if(videoAdType.equals("image")) {
                            interstitialAD.loadAD();
                        }else{
                            configureVideo();
                            interstitialAD.loadFullScreenAD();
                        }
                    }
                }
            });
        } else {
            // When requirements are not met the load fails synchronously, without touching the
            // SDK.
            notifyLoadFailed(AcbErrors.create(14));
        }
    }
}
