/*
 * Loads one banner ad through the mediation SDK, either as a banner view or as a native express
 * ad, chosen by the "materialType" entry in the "banner" section of the vendor config. onLoad
 * checks for a current activity, a placement ID and the config requirements, then on the
 * ThreadManager handler builds the banner slot and loads at once if the SDK's setting config is
 * ready, or registers configCallback to load when it arrives. Both load paths wrap the result in
 * ToutiaomdBannerNativeAd, record the network placement ID and eCPM on vendorConfig, and report
 * through notifyAdsLoaded or notifyLoadFailed. The fields adSlot, isNativeMaterial and activityRef
 * are set during onLoad and read again by the load that may run later from configCallback.
 */
package net.vallara.ads.adadapter.ToutiaomdBannerAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdsSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.banner.TTAdBannerListener;
import com.bytedance.msdk.api.banner.TTAdBannerLoadCallBack;
import com.bytedance.msdk.api.banner.TTBannerViewAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.vallara.AcbSdk;
import net.vallara.ads.adadapter.ToutiaoMdInitializer;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ConfigUtils;

public class ToutiaomdBannerAdapter extends AdLoader {

    /**
     * Banner-size slot built in onLoad's posted runnable; only loadBannerAd uses it, while
     * loadNativeAd builds its own slot.
     */
    private AdSlot adSlot;
    /**
     * bannerListener dereferences this wrapper, so it must be assigned in the banner onAdLoaded
     * before the SDK reports a show or click.
     */
    private ToutiaomdBannerNativeAd bannerAd;
    private TTBannerViewAd bannerViewAd;
    /**
     * Held weakly so the adapter does not keep the activity alive; loadBannerAd reads it again,
     * possibly later from configCallback.
     */
    private WeakReference<Activity> activityRef;
    private TTUnifiedNativeAd unifiedNativeAd;
    private ToutiaomdBannerNativeAd nativeAd;
    /**
     * Set in onLoad before any load starts, so configCallback can pick the same path when the
     * setting config arrives later.
     */
    private boolean isNativeMaterial;

    public ToutiaomdBannerAdapter(final Context context, final AdConfig vendorConfig) {
        super(context, vendorConfig);
    }

    /**
     * Registered only when the SDK's setting config is not yet loaded; the SDK calls configLoad
     * once it is, and the chosen load runs then.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e("ToutiaomdBannerAdapter", "load ad 在config 回调中加载广告");
            if (isNativeMaterial) {
                loadNativeAd();
            } else {
                loadBannerAd();
            }
        }
    };

    /**
     * Attached only to the banner view; it forwards shows and clicks to bannerAd so the framework
     * records them, and only logs the other events.
     */
    TTAdBannerListener bannerListener = new TTAdBannerListener() {
        @Override
        public void onAdShow() {
            Logger.log("ToutiaomdBannerAdapter", "onAdShow");
            bannerAd.onShown();
        }

        @Override
        public void onAdClicked() {
            Logger.log("ToutiaomdBannerAdapter","onAdClicked");
            bannerAd.onClicked();
        }

        @Override
        public void onAdOpened() {
            Logger.log("ToutiaomdBannerAdapter","onAdOpened");
        }

        @Override
        public void onAdLeftApplication() {
            Logger.log("ToutiaomdBannerAdapter","onAdLeftApplication");
        }

        @Override
        public void onAdClosed() {
            Logger.log("ToutiaomdBannerAdapter","onAdClosed");
        }
    };

    protected boolean isSdkReady() {
        return ToutiaoMdInitializer.isInitialized();
    }

    @Override
    public void configureCache() {
        vendorConfig.setCacheParams(3600, 100, 5);
    }

    @Override
    public void onLoad() {
        activityRef = new WeakReference<Activity>(AcbSdk.getInstance().getCurrentActivity());
        // Checks run in this order: activity, placement ID, requirements; the first one that fails
        // reports its error and ends the load.
        if (activityRef.get() == null) {
            Logger.error("Toutiaomd Banner Adapter onLoad() must have activity");
            notifyLoadFailed(AcbErrors.create(23));
            return;
        }
        final String[] placement = vendorConfig.getPlacementIds();
        if (placement.length <= 0) {
            Logger.error("Toutiaomd Banner Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }
        // Slot building and the SDK calls run on the ThreadManager handler, so onLoad returns
        // before the ad request begins.
        ThreadManager.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                int width = vendorConfig.getAdSize().getWidth();
                int height = vendorConfig.getAdSize().getHeight();
                // 16:9 slots use banner size 3, all others size 1
                if (width == 16 && height == 9) {
                    adSlot = new AdSlot.Builder().setAdCount(1).setBannerSize(3).build();
                } else {
                    adSlot = new AdSlot.Builder().setAdCount(1).setBannerSize(1).build();
                }
                // Only the exact string "native" selects the native path; any other value, an
                // empty one included, loads a banner view.
                String materialType = ConfigUtils.getString(vendorConfig.getVendorConfig(), "banner", new String[]{"materialType"});
                isNativeMaterial = materialType.equals("native");
                // Sent before the config check, so a load still waiting on configCallback already
                // counts as started.
                ToutiaomdBannerAdapter.this.notifyLoadStarted();
                if (isNativeMaterial) {
                    if (TTAdsSdk.configLoadSuccess()) {
                        Logger.log("ToutiaomdBannerAdapter", "load ad 当前config配置存在，直接加载广告");
                        loadNativeAd();
                    } else {
                        Logger.log("ToutiaomdBannerAdapter", "load ad 当前config配置不存在，正在请求config配置....");
                        TTAdsSdk.registerConfigCallback(configCallback);
                    }
                } else {
                    if (TTAdsSdk.configLoadSuccess()) {
                        Logger.log("ToutiaomdBannerAdapter", "load ad 当前config配置存在，直接加载广告");
                        loadBannerAd();
                    } else {
                        Logger.log("ToutiaomdBannerAdapter", "load ad 当前config配置不存在，正在请求config配置....");
                        TTAdsSdk.registerConfigCallback(configCallback);
                    }
                }
            }
        });
    }

    /**
     * Always returns true; the actual setup happens in initializeSDK.
     */
    public static boolean initSDK(final Context context){
        return true;
    }

    public static void initializeSDK(Application application, final Runnable runnable){
        // Delegates to the shared initializer, handing over the ThreadManager handler together
        // with the runnable it was given.
        ToutiaoMdInitializer.initialize(application, runnable, ThreadManager.getInstance().getHandler());
    }

    /**
     * Uses only the first placement ID, which onLoad has confirmed exists, and builds a separate
     * native slot requesting one ad with an image width of 300.
     */
    private void loadNativeAd() {
        String[] placements = vendorConfig.getPlacementIds();
        String plamentId = placements[0];
        unifiedNativeAd = new TTUnifiedNativeAd(context, plamentId);
        AdSlot adSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAdSize(300, 0)
                .setAdCount(1)
                .setAdStyleType(1)
                .build();
        unifiedNativeAd.loadAd(adSlot, new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoadedFial(AdError adError) {
                Logger.log("ToutiaomdBannerAdapter", "load Native ad error : " + adError.code + ", " + adError.message);
                notifyLoadFailed(AcbErrors.create("ToutiaoNative", "errorCode:" + adError.code + "mes:" + adError.message));
            }

            @Override
            public void onAdLoaded(List<TTNativeAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    notifyLoadFailed(AcbErrors.create("ToutiaoNative Mediation", "No ad"));
                    return;
                }

                if (ads == null || ads.isEmpty()) {
                    notifyLoadFailed(AcbErrors.create("ToutiaoNative", "No ad"));
                    return;
                }
                final TTNativeAd ttNativeAd = ads.get(0);
                if (ttNativeAd == null) {
                    notifyLoadFailed(AcbErrors.create("ToutiaoNative", "No ad"));
                    return;
                }
                nativeAd = new ToutiaomdBannerNativeAd(vendorConfig, ttNativeAd);
                // The ad is reported as loaded only after its express view renders; a render
                // failure becomes a load failure.
                nativeAd.render(new Runnable() {

                    @Override
                    public void run() {
                        List baseAdList = new ArrayList<>();
                        baseAdList.add(nativeAd);
                        vendorConfig.setNetworkPlacementId(ttNativeAd.getAdNetworkRitId());
                        try {
                            Logger.log("ToutiaomdBannerAdapter", "TtmdPlamentId :" + ttNativeAd.getAdNetworkRitId() + ",PreEcpm" + ttNativeAd.getPreEcpm());
                            // The SDK's pre-eCPM string is divided by 100 and stored on both the
                            // config and the ad; for example "250" becomes 2.5.
                            vendorConfig.setNetworkEcpm(Float.parseFloat(ttNativeAd.getPreEcpm()) / 100);
                            nativeAd.setEcpm(Float.parseFloat(ttNativeAd.getPreEcpm()) / 100);
                        }catch (Throwable e) {
                            notifyLoadFailed(AcbErrors.create("ToutiaoNative", "Ecpm Float.parseFloat fail"));
                        }
                        notifyAdsLoaded(baseAdList);
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        notifyLoadFailed(AcbErrors.create("ToutiaoNative", "load success but render fail"));
                    }
                });
            }
        });
    }

    /**
     * Builds the banner view from the activity that onLoad checked and loads it with the adSlot
     * built there; bannerListener is attached before loading so that shows and clicks reach
     * bannerAd.
     */
    private void loadBannerAd() {
        String[] placements = vendorConfig.getPlacementIds();
        String plamentId = placements[0];
        bannerViewAd = new TTBannerViewAd(activityRef.get(), plamentId);
        // Refresh time is set to 30, and a close button is allowed on the banner.
        bannerViewAd.setRefreshTime(30);
        bannerViewAd.setAllowShowCloseBtn(true);
        bannerViewAd.setTTAdBannerListener(bannerListener);
        bannerViewAd.loadAd(adSlot, new TTAdBannerLoadCallBack() {

            @Override
            public void onAdFailedToLoad(final AdError adError) {
                Log.e("ToutiaomdBannerAdapter", "load banner ad error : " + adError.code + ", " + adError.message);
                notifyLoadFailed(AcbErrors.create("ToutiaomdBanner", adError.code + ", " + adError.message));
            }

            @Override
            public void onAdLoaded() {
                // The view is fetched only after the load succeeds; a null view fails the load.
                if (bannerViewAd != null) {
                    View bannerView = bannerViewAd.getBannerView();
                    if (bannerView == null) {
                        notifyLoadFailed(AcbErrors.create("ToutiaomdBanner", "TTBannerView.getBannerView == null"));
                        return;
                    }
                    List baseAdList = new ArrayList<>();
                    // Assigned here, which bannerListener relies on to forward shows and clicks.
                    bannerAd = new ToutiaomdBannerNativeAd(vendorConfig, bannerView);
                    baseAdList.add(bannerAd);

                    // Placement ID and eCPM are recorded the same way as on the native path.
                    vendorConfig.setNetworkPlacementId(bannerViewAd.getAdNetworkRitId());
                    try {
                        Logger.log("ToutiaomdBannerAdapter", "TtmdPlamentId :" + bannerViewAd.getAdNetworkRitId() + ",PreEcpm" + bannerViewAd.getPreEcpm());
                        vendorConfig.setNetworkEcpm(Float.parseFloat(bannerViewAd.getPreEcpm()) / 100);
                        bannerAd.setEcpm(Float.parseFloat(bannerViewAd.getPreEcpm()) / 100);
                    } catch (Throwable e) {
                        notifyLoadFailed(AcbErrors.create("ToutiaoNative", "Ecpm Float.parseFloat fail"));
                    }

                    notifyAdsLoaded(baseAdList);
                }
                Logger.log("ToutiaomdBannerAdapter", "banner load success ");
            }
        });
    }
}
