/*
 * Loads a single ad through the ad SDK and passes it to the base AdLoader wrapped as a
 * ToutiaomdInterstitialAd. onLoad() checks that a placement id exists and that the requirements
 * pass, then posts to the ThreadManager handler. There it calls loadAd() at once if the SDK config
 * has loaded, or registers configCallback to call loadAd() once it arrives. loadAd() reads
 * "videoAdType" to choose between an interstitial, whose image size comes from the screen width,
 * and a full-screen video with orientation and mute options; both need a current activity. Each
 * SDK callback reports either a one-element ad list or a load failure.
 */
package net.vallara.ads.adadapter.ToutiaomdInterstitialAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdsSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.bytedance.msdk.api.interstitial.TTInterstitialAd;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Map;

import net.vallara.AcbSdk;
import net.vallara.ads.adadapter.ToutiaoMdInitializer;
import net.vallara.ads.adadapter.VideoOptionsFactory;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class ToutiaomdInterstitialAdapter extends AdLoader {
    /**
     * These hold the SDK object made by the latest loadAd() so its load callback can wrap it;
     * another load replaces the stored object.
     */
    private TTInterstitialAd interstitialAd;
    private TTFullVideoAd fullVideoAd;

    public ToutiaomdInterstitialAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    /**
     * Always returns true; the real setup happens in initializeSDK().
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    /**
     * Initialization runs with the ThreadManager handler, and isSdkReady() later reports its
     * result through the same initializer.
     */
    public static void initializeSDK(Application application, final Runnable initFinishCallback) {
        ToutiaoMdInitializer.initialize(application, initFinishCallback, ThreadManager.getInstance().getHandler());
    }

    /**
     * 如果广告平台对配置文件的载入，有一定的时间要求，就必须保证该平台在配置文件载入完成后，再进行广告加载
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            Logger.d("ToutiaomdInterstitialAdapter", "load ad 在config 回调中加载广告");
            // onLoad() registers this callback only when the SDK config has not loaded yet, so
            // loading waits for the config.
            loadAd();
        }
    };

    private void loadAd() {
        // Only the first placement id is used; onLoad() has already rejected an empty list.
        String placementId = vendorConfig.getPlacementIds()[0];
        // When the key is absent the default "interstitial" applies, which leads to the fixed
        // 600x600 image slot.
        String videoAdType = ConfigUtils.getString(vendorConfig.getVendorConfig(), "interstitial", new String[]{"videoAdType"});
        // Start is reported before the activity check, so a missing activity produces a failure
        // after the start notification.
        notifyLoadStarted();

        if (videoAdType.equals("interstitial") ||
                videoAdType.equals("interstitial1x1") ||
                videoAdType.equals("interstitial2x3") ||
                videoAdType.equals("interstitial3x2")) {

            // The SDK ad objects are built with the current activity; with none, the load fails
            // with error 23.
            Activity activity = AcbSdk.getInstance().getCurrentActivity();
            if (activity != null) {
                interstitialAd = new TTInterstitialAd(activity,placementId );

                // Sizes are in dp, e.g. width 1080px at density 3 gives round(1060/3)=353, so 1x1
                // is 353x353, 2x3 is 353x529 (1059/2) and 3x2 is 353x235 (706/3).
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                AdSlot adSlot;
                if (videoAdType.equals("interstitial1x1")){
                    adSlot = new AdSlot.Builder()
                            .setImageAdSize(Math.round((width - 20) / dm.density), Math.round((width - 20) / dm.density))
                            .build();
                } else if (videoAdType.equals("interstitial2x3")){
                    adSlot = new AdSlot.Builder()
                            .setImageAdSize(Math.round((width - 20) / dm.density), Math.round((width - 20) / dm.density) * 3 / 2)
                            .build();
                } else if (videoAdType.equals("interstitial3x2")){
                    adSlot = new AdSlot.Builder()
                            .setImageAdSize(Math.round((width - 20) / dm.density), Math.round((width - 20) / dm.density) * 2 / 3)
                            .build();
                } else {
                    // The plain "interstitial" value uses a fixed 600x600 size instead of the
                    // screen width.
                    adSlot = new AdSlot.Builder()
                            .setImageAdSize(600, 600)
                            .build();
                }

                // The callback wraps the interstitialAd field, not a local copy, so a newer load
                // started before this callback fires would be the one wrapped.
                interstitialAd.loadAd(adSlot, new TTInterstitialAdLoadCallback() {
                    @Override
                    public void onInterstitialLoad() {
                        Logger.d("ToutiaomdInterstitialAdapter","load interaction ad success ! ");
                        ToutiaomdInterstitialAd ad = new ToutiaomdInterstitialAd(vendorConfig, interstitialAd);
                        ArrayList<ToutiaomdInterstitialAd> array = new ArrayList<>();
                        array.add(ad);
                        notifyAdsLoaded(array);
                    }

                    @Override
                    public void onInterstitialLoadFail(AdError adError) {
                        Logger.d("ToutiaomdInterstitialAdapter","load interaction ad error : " + adError.code + ", " + adError.message);
                        notifyLoadFailed(AcbErrors.create("ToutiaomdInterstitial", adError.code + ", " + adError.message));
                    }
                });
                return;
            }else {
                notifyLoadFailed(AcbErrors.create(23));
            }
        }else{
            Activity activity = AcbSdk.getInstance().getCurrentActivity();
            if (activity != null) {
                // Defaults to "vertical"; any other value maps to orientation 2.
                String horizontalOrVertical = ConfigUtils.getString(vendorConfig.getVendorConfig(), "vertical", new String[]{"videoOrientation"});
                // Video starts muted unless the config sets videoStartMuted to false.
                boolean startMuteflag = ConfigUtils.getBoolean(vendorConfig.getVendorConfig(), true, new String[]{"videoStartMuted"});

                // AdSlot orientation: 1 for vertical, 2 for horizontal
                int screenOrientation;
                if (horizontalOrVertical.equals("vertical")) {
                    screenOrientation = 1;
                } else {
                    screenOrientation = 2;
                }
                fullVideoAd = new TTFullVideoAd(activity,placementId);
                TTVideoOption videoOption = VideoOptionsFactory.createVideoOption(startMuteflag);
                AdSlot adSlot = new AdSlot.Builder()
                        .setTTVideoOption(videoOption)
                        .setOrientation(screenOrientation)
                        .build();

                //请求广告
                fullVideoAd.loadFullAd(adSlot, new TTFullVideoAdLoadCallback() {
                    @Override
                    public void onFullVideoCached() {
                        // Caching is only logged; the ad is handed on in onFullVideoAdLoad().
                        Logger.d("ToutiaomdInterstitialAdapter", "onFullVideoCached....缓存成功！");
                    }

                    @Override
                    public void onFullVideoAdLoad() {
                        Logger.d("ToutiaomdInterstitialAdapter", "onFullVideoAdLoad....加载成功！");
                        ToutiaomdInterstitialAd ad = new ToutiaomdInterstitialAd(vendorConfig, fullVideoAd);
                        ArrayList<ToutiaomdInterstitialAd> array = new ArrayList<>();
                        array.add(ad);
                        notifyAdsLoaded(array);
                    }

                    @Override
                    public void onFullVideoLoadFail(AdError adError) {
                        Logger.d("ToutiaomdInterstitialAdapter", "load FullVideo ad error : " + adError.code + ", "
                                + adError.message);
                        notifyLoadFailed(AcbErrors.create("ToutiaomdInterstitial", adError.code + ", "
                                + adError.message));
                    }
                });
                return;
            }else{
                notifyLoadFailed(AcbErrors.create(23));
            }
        }
    }

    /**
     * Reports whether the initializer has finished, not whether the SDK config has loaded.
     */
    protected boolean isSdkReady() {
        return ToutiaoMdInitializer.isInitialized();
    }

    @Override
    public void configureCache() {
        // The three values are passed unchanged to vendorConfig.
        vendorConfig.setCacheParams(3600, 100, 5);
    }

    @Override
    public void onLoad() {
        // An empty placement list fails with error 15 before any other check.
        if (vendorConfig.getPlacementIds().length <= 0) {
            Logger.error("Toutiaomd Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        Map<String, Object> requirements = vendorConfig.getRequirements();
        // Requirements that fail validation end the load with error 14, and nothing is posted.
        if (!AdValidator.isValid(context, requirements)) {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }

        // Posting means the config check and loadAd() run on the handler's thread, and onLoad()
        // returns before loading begins.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (TTAdsSdk.configLoadSuccess()) {
                    Logger.d("ToutiaomdInterstitialAdapter", "load ad 当前config配置存在，直接加载广告");
                    loadAd();
                } else {
                    Logger.d("ToutiaomdInterstitialAdapter", "load ad 当前config配置不存在，正在请求config配置....");
                    // The registered configCallback calls loadAd() once the SDK reports its
                    // config.
                    TTAdsSdk.registerConfigCallback(configCallback);
                }
            }
        });
    }

}
