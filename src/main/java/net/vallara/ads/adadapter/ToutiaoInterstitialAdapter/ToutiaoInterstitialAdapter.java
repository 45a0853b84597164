/*
 * Loads interstitial ads from the ad SDK for one vendor config. onLoad checks the app id, app
 * name, placement ids and device requirements, then on the ThreadManager handler builds an AdSlot
 * from the screen metrics and the videoAdType and videoOrientation settings. It requests either an
 * express interstitial through loadInteractionAd or a full-screen video. An express result passes
 * through ToutiaoInterstitialAd.renderAd, and only a successfully rendered ad reaches
 * notifyAdsLoaded; a full-screen video is reported as soon as the SDK returns it. Only the first
 * placement id is ever used, and SDK initialization is separate, through initializeSDK.
 */
package net.vallara.ads.adadapter.ToutiaoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.ToutiaoInitializer;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.ads.common.device.ThreadManager;

public class ToutiaoInterstitialAdapter extends AdLoader {
    public ToutiaoInterstitialAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public void configureCache() {
        vendorConfig.setCacheParams(3600, 100, 5);
    }

    protected boolean isSdkReady() {
        // Readiness depends only on ToutiaoInitializer's state, which initializeSDK sets up.
        return ToutiaoInitializer.isInitialized();
    }

    public static boolean initSDK(Context context) {
        // Returns true without doing any setup; the actual initialization happens in
        // initializeSDK.
        return true;
    }

    public static void initializeSDK(final Application application, final Runnable callback) {
        // Passes the same shared ThreadManager handler that onLoad posts its work to.
        ToutiaoInitializer.initialize(application, callback, ThreadManager.getInstance().getHandler());
    }

    @Override
    public void onLoad() {
        String appId = AdConfigHelper.getString("", new String[]{});
        String appName = AdConfigHelper.getString("", new String[]{});

        // A missing app id or app name fails the load with error 15, the same code used for
        // missing placement ids.
        if (TextUtils.isEmpty(appId)) {
            Logger.error("Toutiao Intersitial Adapter onLoad() must have appId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (TextUtils.isEmpty(appName)) {
            Logger.error("Toutiao Intersitial Adapter onLoad() must have appName");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        // At least one placement id is required, because every AdSlot below reads index 0.
        if (vendorConfig.getPlacementIds().length <= 0) {
            Logger.error("Toutiao Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        // Unmet device requirements fail with error 14, which keeps them distinct from the
        // configuration errors above.
        if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }

        // The rest of the work is posted to the handler, so onLoad returns before
        // notifyLoadStarted is called and before any request starts.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int widdth = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                // Defaults are "vertical" and "interstitial" when the keys are unset. Every slot
                // maps "vertical" to orientation 1 and any other value to 2.
                String videoOrientation = ConfigUtils.getString(vendorConfig.getVendorConfig(), "vertical", new String[]{"videoOrientation"});
                String videoAdType = ConfigUtils.getString(vendorConfig.getVendorConfig(), "interstitial", new String[]{"videoAdType"});
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);

                notifyLoadStarted();
                // The express view size is the full screen in density-independent units. For
                // example, 1080x1920 pixels at density 3 gives 360x640.
                if (videoAdType.equals("interstitial")) {
                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(vendorConfig.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(widdth, height)
                            .setExpressViewAcceptedSize(widdth / displayMetrics.density, height / displayMetrics.density)
                            .setOrientation(videoOrientation.equals("vertical") ? 1 : 2)
                            .build();
                    Logger.debug("Toutiao Interstitial Width=" + (widdth / displayMetrics.density - 20)
                            + " ,Height = " + ((widdth / displayMetrics.density - 20) * 2 / 3));
                    loadInteractionAd(mTTAdNative, adSlot);
                } else {
                    if (!videoAdType.equals("")) {
                        AdSlot adSlot;
                        if (videoAdType.equals("")) {
                            // The height is derived from the width. A 360-wide screen gives
                            // 360-20=340 wide and 340*3/2=510 high.
                            adSlot = new AdSlot.Builder()
                                    .setCodeId(vendorConfig.getPlacementIds()[0])
                                    .setSupportDeepLink(true)
                                    .setImageAcceptedSize(widdth, height)
                                    .setExpressViewAcceptedSize(widdth / displayMetrics.density - 20, (widdth / displayMetrics.density - 20) * 3 / 2) //auto 计算高
                                    .setOrientation(videoOrientation.equals("vertical") ? 1 : 2)
                                    .build();
                        } else if (!videoAdType.equals("")) {
                            // "fullscreenvideoInteration" requests a 1x1 express size, and any
                            // other video type sets no express size. Both go to
                            // loadFullScreenVideoAd rather than loadInteractionAd.
                            if (videoAdType.equals("fullscreenvideoInteration")) {
                                adSlot = new AdSlot.Builder()
                                        .setCodeId(vendorConfig.getPlacementIds()[0])
                                        .setSupportDeepLink(true)
                                        .setImageAcceptedSize(widdth, height)
                                        .setExpressViewAcceptedSize(1, 1)
                                        .setOrientation(videoOrientation.equals("vertical") ? 1 : 2)
                                        .build();
                            } else {
                                adSlot = new AdSlot.Builder()
                                        .setCodeId(vendorConfig.getPlacementIds()[0])
                                        .setSupportDeepLink(true)
                                        .setImageAcceptedSize(widdth, height)
                                        .setOrientation(videoOrientation.equals("vertical") ? 1 : 2)
                                        .build();
                            }

                            // A full-screen video has no render step. The load is reported as soon
                            // as the ad object arrives, and onFullScreenVideoCached does nothing,
                            // so the media may not be cached yet when notifyAdsLoaded runs.
                            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

                                @Override
                                public void onError(int errorCode, String description) {
                                    Logger.debug("Toutiao Full Screen Video onError ====> errorCode = " + errorCode + " errorMsg = " + description);
                                    notifyLoadFailed(AcbErrors.create("ToutiaoFullScreenVideo", description));
                                }

                                //视频广告素材加载到内存回调
                                @Override
                                public void onFullScreenVideoCached() {

                                }

                                @Override
                                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                                    ToutiaoInterstitialAd interstitialAd = new ToutiaoInterstitialAd(vendorConfig, ad);
                                    ArrayList<AcbInterstitialAd> interstitialAdArrayList = new ArrayList<>();
                                    interstitialAdArrayList.add(interstitialAd);
                                    notifyAdsLoaded(interstitialAdArrayList);
                                }
                            });
                            // Returning here skips the loadInteractionAd call after this branch,
                            // which would otherwise send a second request.
                            return;
                        } else {
                            // The width is reduced by 20 and the height is two thirds of that. For
                            // example, 360 becomes 340 wide and 340*2/3≈226.7 high.
                            adSlot = new AdSlot.Builder()
                                    .setCodeId(vendorConfig.getPlacementIds()[0])
                                    .setSupportDeepLink(true)
                                    .setImageAcceptedSize(widdth, height)
                                    .setExpressViewAcceptedSize(widdth / displayMetrics.density - 20, (widdth / displayMetrics.density - 20) * 2 / 3) //auto 计算高
                                    .setOrientation(videoOrientation.equals("vertical") ? 1 : 2)
                                    .build();
                        }
                        loadInteractionAd(mTTAdNative, adSlot);
                    } else {
                        // A square slot. A 360-wide screen gives 340x340; the debug line reports a
                        // two-thirds height that this slot does not request.
                        AdSlot adSlot = new AdSlot.Builder()
                                .setCodeId(vendorConfig.getPlacementIds()[0])
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(widdth, height)
                                .setExpressViewAcceptedSize(widdth / displayMetrics.density - 20, widdth / displayMetrics.density - 20)
                                .setOrientation(videoOrientation.equals("vertical") ? 1 : 2)
                                .build();
                        Logger.debug("Toutiao Interstitial Width=" + (widdth / displayMetrics.density - 20)
                                + " ,Height = " + ((widdth / displayMetrics.density - 20) * 2 / 3));
                        loadInteractionAd(mTTAdNative, adSlot);
                    }
                }
            }
        });
    }

    /**
     * Requests express interstitials and reports the first one only after it has rendered. A
     * render failure becomes a load failure, and an empty or null result becomes "No fill".
     */
    private void loadInteractionAd(TTAdNative mTTAdNative, AdSlot adSlot) {
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int errorCode, String description) {
                Logger.debug("Toutiao Interstitial onError ====> errorCode = " + errorCode + " errorMsg = " + description);
                notifyLoadFailed(AcbErrors.create("ToutiaoInterstitial", description));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.size() != 0) {
                    // Only the first ad in the list is wrapped; any further ads are ignored.
                    final ToutiaoInterstitialAd ad = new ToutiaoInterstitialAd(vendorConfig, list.get(0));
                    // renderAd must succeed before notifyAdsLoaded, so callers never receive an
                    // unrendered express ad.
                    ad.renderAd(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<AcbInterstitialAd> interstitialAdArrayList = new ArrayList<>();
                            interstitialAdArrayList.add(ad);
                            notifyAdsLoaded(interstitialAdArrayList);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            notifyLoadFailed(AcbErrors.create("ToutiaoInterstitial", "load success but render fail"));
                        }
                    });
                } else {
                    notifyLoadFailed(AcbErrors.create("ToutiaoInterstitial", "No fill"));
                }
            }
        });
    }
}
