/*
 * Loads a single Toutiao ad for the configured placement and hands it to the AdLoader base as a
 * ToutiaoNativeAd. onLoad first checks the app ID, app name, placement IDs and validator
 * requirements, and stops with a load failure at the first missing item. On the shared
 * ThreadManager handler it then picks a requested image size and one of three SDK load calls based
 * on the configured primaryImageSize. Each SDK callback either wraps the first returned ad and
 * calls notifyAdsLoaded or reports a failure. SDK startup is delegated to ToutiaoInitializer, and
 * isSdkReady reports its state.
 */
package net.vallara.ads.adadapter.ToutiaoNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.ToutiaoInitializer;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.ads.common.device.ThreadManager;

public class ToutiaoNativeAdapter extends AdLoader {
    public static boolean initSDK(Context context) {
        return true;
    }

    /**
     * Gives ToutiaoInitializer the same shared handler that onLoad later posts its load work to,
     * along with the caller's runnable.
     */
    public static void initializeSDK(Application app, Runnable runnable) {
        ToutiaoInitializer.initialize(app, runnable, ThreadManager.getInstance().getHandler());
    }

    /**
     * The most recently loaded ad, replaced on every successful load by whichever of the three
     * load paths ran.
     */
    private ToutiaoNativeAd currentAd;

    public ToutiaoNativeAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    protected boolean isSdkReady() {
        return ToutiaoInitializer.isInitialized();
    }

    @Override
    public void configureCache() {
        // This vendor's cache parameters are fixed here rather than read from configuration.
        vendorConfig.setCacheParams(3600, 100, 5);
    }

    @Override
    public void onLoad() {
        // Each precondition below calls notifyLoadFailed and returns before any SDK object is
        // created. A rejected request therefore never sends notifyLoadStarted.
        String appID = AdConfigHelper.getString("", new String[]{});
        final String appName = AdConfigHelper.getString("", new String[]{});
        final String imageSize = ConfigUtils.getString(vendorConfig.getVendorConfig(), "", new String[]{"primaryImageSize"});
        if (TextUtils.isEmpty(appID)) {
            Logger.error("Toutiao Native Adapter onLoad() must have appId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (TextUtils.isEmpty(appName)) {
            Logger.error("Toutiao Native Adapter onLoad() must have appName");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (vendorConfig.getPlacementIds().length <= 0) {
            Logger.error("Toutiao Native Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        // A failed requirements check uses error code 14, which is distinct from the code 15 used
        // for the missing-configuration cases above.
        if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }
        // SDK creation and the load request run on the shared handler rather than the caller's
        // thread. imageSize is final so the runnable can capture it.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Requested image size depends on the configured ad style
                int width = 388;
                // Worked cases: "drawVideo" and "interstitial" both give 1080x1920, "" gives
                // 690x388, and any other value keeps this 388x690 default.
                int height = 690;

                if (imageSize.equals("drawVideo")) {
                    width = 1080;
                    height = 1920;
                } else if (imageSize.equals("")) {
                    width = 690;
                    height = 388;
                } else if (imageSize.equals("interstitial")) {
                    width = 1080;
                    height = 1920;
                }

                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
                // Load start is reported only after every check has passed, just before the SDK
                // request is issued.
                notifyLoadStarted();

                // Branch order matters because "interstitial" also sets width to 1080. If the
                // width test came first, it would be routed to loadDrawFeedAd. For example,
                // "drawVideo" gives width 1080 and takes the draw-feed path, while "" gives width
                // 690 and takes the plain feed path.
                if (imageSize.equals("interstitial")) {
                    // Only the first placement ID is used, and exactly one ad is requested. The
                    // native ad type value is passed to the SDK unchanged.
                    mTTAdNative.loadNativeAd(new AdSlot.Builder()
                            .setCodeId(vendorConfig.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setImageAcceptedSize(width, height)
                            .setNativeAdType(2)
                            .build(), new TTAdNative.NativeAdListener() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Logger.log("Toutiao native interstitial onError ====> errorCode = " + errorCode + " errorMsg = " + errorMsg);
                            notifyLoadFailed(AcbErrors.create("ToutiaoNative", errorMsg));
                        }

                        @Override
                        public void onNativeAdLoad(List<TTNativeAd> ads) {
                            // A null or empty list, or a null first element, is reported as a
                            // failure with an empty message. Every callback path here ends in
                            // exactly one notify call.
                            if (ads == null || ads.isEmpty()) {
                                notifyLoadFailed(AcbErrors.create("ToutiaoNative", ""));
                            } else {
                                TTNativeAd mTTAd = ads.get(0);
                                if (mTTAd != null) {
                                    // Uses the TTNativeAd constructor, so the wrapper's
                                    // useNativeAd is true and its getters read this ad.
                                    currentAd = new ToutiaoNativeAd(vendorConfig, mTTAd);
                                    List<AcbNativeAd> adObjectList = new ArrayList<>();
                                    adObjectList.add(currentAd);
                                    notifyAdsLoaded(adObjectList);
                                } else {
                                    notifyLoadFailed(AcbErrors.create("ToutiaoNative", ""));
                                }
                            }
                        }
                    });
                } else if (width == 1080) {
                    mTTAdNative.loadDrawFeedAd(new AdSlot.Builder()
                            .setCodeId(vendorConfig.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setImageAcceptedSize(width, height)
                            .build(), new TTAdNative.DrawFeedAdListener() {
                        @Override
                        public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                            if (ads == null || ads.isEmpty()) {
                                notifyLoadFailed(AcbErrors.create("ToutiaoNative", ""));
                            } else {
                                TTDrawFeedAd mTTAd = ads.get(0);
                                if (mTTAd != null) {
                                    // The interrupt setting is applied before the ad is handed
                                    // out, so it is already in place when the wrapper later
                                    // fetches the SDK view.
                                    mTTAd.setCanInterruptVideoPlay(true);
                                    // The draw ad goes through the feed constructor.
                                    // ToutiaoNativeAd later recognizes it with instanceof
                                    // TTDrawFeedAd and shows the SDK's own view instead of an
                                    // image.
                                    currentAd = new ToutiaoNativeAd(vendorConfig, mTTAd);
                                    List<AcbNativeAd> adObjectList = new ArrayList<>();
                                    adObjectList.add(currentAd);
                                    notifyAdsLoaded(adObjectList);
                                } else {
                                    notifyLoadFailed(AcbErrors.create("ToutiaoNative", ""));
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Logger.log("Toutiao native draw onError ====> errorCode = " + errorCode + " errorMsg = " + errorMsg);
                            // The SDK message is passed on in the failure, while the numeric error
                            // code is only logged.
                            notifyLoadFailed(AcbErrors.create("ToutiaoNative", errorMsg));

                        }
                    });
                } else {
                    // The default path for every other size value, covering both the 690x388 and
                    // 388x690 requests.
                    mTTAdNative.loadFeedAd(new AdSlot.Builder()
                            .setCodeId(vendorConfig.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setImageAcceptedSize(width, height)
                            .build(), new TTAdNative.FeedAdListener() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Logger.log("Toutiao native onError ====> errorCode = " + errorCode + " errorMsg = " + errorMsg);
                            notifyLoadFailed(AcbErrors.create("ToutiaoNative", errorMsg));
                        }

                        @Override
                        public void onFeedAdLoad(List<TTFeedAd> ads) {
                            if (ads == null || ads.isEmpty()) {
                                notifyLoadFailed(AcbErrors.create("ToutiaoNative", ""));
                            } else {
                                TTFeedAd mTTAd = ads.get(0);
                                if (mTTAd != null) {
                                    // Uses the feed constructor. Whether this ad later renders as
                                    // an image or as an SDK view depends on its image mode, which
                                    // fillPrimaryView checks.
                                    currentAd = new ToutiaoNativeAd(vendorConfig, mTTAd);
                                    List<AcbNativeAd> adObjectList = new ArrayList<>();
                                    adObjectList.add(currentAd);
                                    notifyAdsLoaded(adObjectList);
                                } else {
                                    notifyLoadFailed(AcbErrors.create("ToutiaoNative", ""));
                                }
                            }
                        }
                    });
                }
            }
        });
    }
    }
