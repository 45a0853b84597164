/*
 * Loads express ads through TTAdSdk and hands each result to AdLoader as a one-item list holding a
 * ToutiaoBannerAd. onLoad first checks, on the calling thread, the app id, the app name, a
 * placement id and the vendor requirements. It then moves to the ThreadManager handler, where it
 * picks request sizes from the configured ad size and the materialType setting. With materialType
 * native it loads a native express ad and reports it only after rendering. With interstitial it
 * loads an interaction express ad sized from the screen. Any other value loads a banner express
 * ad.
 */
package net.vallara.ads.adadapter.ToutiaoBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.ToutiaoInitializer;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class ToutiaoBannerAdapter extends AdLoader {

    public ToutiaoBannerAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    /**
     * Returns true without doing any work; initializeSDK does the actual setup.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    /**
     * Passes the ThreadManager handler to ToutiaoInitializer, the same handler that onLoad posts
     * its requests to, along with onFinishedRunnable unchanged.
     */
    public static void initializeSDK(Application context, Runnable onFinishedRunnable) {
        ToutiaoInitializer.initialize(context, onFinishedRunnable, ThreadManager.getInstance().getHandler());
    }

    /**
     * Answers from ToutiaoInitializer rather than from any state held by this instance.
     */
    protected boolean isInitialized() {
        return ToutiaoInitializer.isInitialized();
    }

    @Override
    public void configureCache() {
        // These three cache values are fixed for every instance of this adapter and are not read
        // from config.
        vendorConfig.setCacheParams(3600, 100, 5);
    }

    @Override
    public void onLoad() {

        // Both values must be non-empty. The app id is checked first, so when both are missing
        // only the app id is logged.
        String appName = AdConfigHelper.getString("", new String[]{});
        String appid = AdConfigHelper.getString("", new String[]{});
        if (TextUtils.isEmpty(appid)) {
            Logger.error("Toutiao Banner Adapter onLoad() must have appId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }

        if (TextUtils.isEmpty(appName)) {
            Logger.error("Toutiao Banner Adapter onLoad() must have appName");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        //plamentId
        if (vendorConfig.getPlacementIds().length <= 0) {
            // The first placement id becomes the code id for every slot, so an empty array cannot
            // be loaded.
            Logger.error("Toutiao Banner Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }

        // A failed requirement check uses a different error code from the missing-config cases and
        // stops before any SDK call.
        if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                // banner is passed as the default; only the exact values native and interstitial
                // choose the other load paths.
                String materialType = ConfigUtils.getString(vendorConfig.getVendorConfig(), "banner", new String[]{"materialType"});
                boolean useNativeExpress = materialType.equals("native");
                int width = vendorConfig.getAdSize().getWidth();
                int height = vendorConfig.getAdSize().getHeight();
                TTAdNative mBannerAdNative = TTAdSdk.getAdManager().createAdNative(context);
                // acceptedWidth and acceptedHeight are the express view size in dp, and
                // selectedWidth and selectedHeight are the image size; the branches below override
                // these defaults.
                float acceptedWidth = 300;
                float acceptedHeight = 50;
                int selectedWidth = width;
                int selectedHeight = height;
                // For native, the 300 dp width is kept with a height of 0, and the image size
                // stays at the configured width and height.
                if (useNativeExpress) {//适应模版样式
                    acceptedHeight = 0;
                } else if (width == 16 && height == 9) {
                    acceptedHeight = 169f;
                    selectedWidth = 690;
                    selectedHeight = 388;
                } else if (width == 6 && height == 5) {
                    // Uses the screen width in dp minus 50. For example, a 1080 px screen at
                    // density 3 gives 360 − 50 = 310 dp wide and 310 × 5 / 6 ≈ 258.3 dp high.
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    acceptedWidth = displayMetrics.widthPixels / displayMetrics.density;
                    acceptedWidth -= 50;
                    acceptedHeight = acceptedWidth * 5 / 6f;
                    selectedWidth = 600;
                    selectedHeight = 500;
                } else if (width == 6 && height == 4) {
                    // Same as the 6 by 5 case but with a 4/6 ratio: 310 dp wide gives about 206.7
                    // dp high, with a 600 by 400 image.
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    acceptedWidth = displayMetrics.widthPixels / displayMetrics.density;
                    acceptedWidth -= 50;
                    acceptedHeight = acceptedWidth * 4 / 6f;
                    selectedWidth = 600;
                    selectedHeight = 400;
                } else {
                    // Any other size, for example 320 by 50, gives a 320 by 50 dp view with a 640
                    // by 100 image.
                    acceptedWidth = 320;
                    selectedWidth = 640;
                    selectedHeight = 100;
                }
                /**
                 * 大家可以根据具体广告类型，设置需要的样式，传入宽高来获取对应样式的广告
                 */
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(vendorConfig.getPlacementIds()[0]) //广告位id
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(selectedWidth, selectedHeight)
                        .setExpressViewAcceptedSize(acceptedWidth, acceptedHeight)//期望模板广告view的size,单位dp
                        .build();
                // Load start is reported once the size-based slot is built, so it comes before the
                // SDK request on all three paths.
                notifyLoadStarted();
                if (useNativeExpress) {
                    mBannerAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            Logger.debug("Toutiao Banner onError ====> errorCode = " + code + " errorMsg = " + message);
                            notifyLoadFailed(AcbErrors.create("ToutiaoBanner", message));
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            // A null or empty list is reported as no fill; only the first ad in
                            // the list is used.
                            if (ads == null || ads.isEmpty()) {
                                notifyLoadFailed(AcbErrors.create("ToutiaoBanner", "no fill"));
                                return;
                            }

                            final TTNativeExpressAd ad = ads.get(0);
                            // The native ad is rendered here and reported loaded only from
                            // onRenderSuccess, so a render failure becomes a load failure.
                            ad.render();
                            ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                                // Click, show and dismiss do nothing here. The ToutiaoBannerAd
                                // built in onRenderSuccess calls setExpressInteractionListener
                                // again with handlers that notify.
                                @Override
                                public void onAdClicked(final View view, int type) {

                                }

                                @Override
                                public void onAdShow(final View view, int type) {

                                }

                                @Override
                                public void onAdDismiss() {

                                }

                                @Override
                                public void onRenderFail(View view, String msg, int code) {
                                    Logger.debug("Toutiao Banner onError ====> errorCode = " + code + " errorMsg = " + msg);
                                    notifyLoadFailed(AcbErrors.create("ToutiaoBanner", msg));

                                }

                                @Override
                                public void onRenderSuccess(View view, float width, float height) {
                                    // A null rendered view returns without any notify call.
                                    if (view == null) {
                                        return;
                                    }

                                    List list = new ArrayList<>();
                                    // The rendered view is passed in, so createView hands it out
                                    // without rendering the ad again.
                                    list.add(new ToutiaoBannerAd(vendorConfig, view, ad));
                                    notifyAdsLoaded(list);
                                }
                            });
                        }
                    });
                } else if (materialType.equals("interstitial")) {
                    // The interstitial slot uses the full screen width in dp and a height 1.5
                    // times that. A 1080 px screen at density 3 gives 360 by 540 dp, with a fixed
                    // 640 by 320 image.
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    int width1 = displayMetrics.widthPixels;
                    AdSlot interstitalSlot = new AdSlot.Builder()
                            .setCodeId(vendorConfig.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setImageAcceptedSize(640, 320)
                            .setExpressViewAcceptedSize(width1 / displayMetrics.density, width1 / displayMetrics.density / 2 * 3)
                            .build();
                    mBannerAdNative.loadInteractionExpressAd(interstitalSlot, new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int i, String s) {
                            Logger.debug("Toutiao Banner onError ====> errorCode = " + i + " errorMsg = " + s);
                            notifyLoadFailed(AcbErrors.create("ToutiaoBanner", s));
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {

                            if (list == null || list.isEmpty()){
                                notifyLoadFailed(AcbErrors.create("ToutiaoBanner", "no fill"));
                                return;
                            }

                            List adList = new ArrayList<>();
                            TTNativeExpressAd ttBannerExpressAd = list.get(0);
                            // Interstitial and banner results use the constructor without a view,
                            // so rendering happens later in createView.
                            adList.add(new ToutiaoBannerAd(vendorConfig, ttBannerExpressAd));
                            notifyAdsLoaded(adList);
                        }
                    });
                } else {
                    // Any materialType other than native or interstitial, including the banner
                    // default, uses the size-based slot built above.
                    mBannerAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int errorCode, final String errorMsg) {
                            Logger.debug("Toutiao Banner onError ====> errorCode = " + errorCode + " errorMsg = " + errorMsg);
                            notifyLoadFailed(AcbErrors.create("ToutiaoBanner", errorMsg));
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            if (ads == null || ads.isEmpty()) {
                                notifyLoadFailed(AcbErrors.create("ToutiaoBanner", "no fill"));
                                return;
                            }

                            List list = new ArrayList<>();
                            list.add(new ToutiaoBannerAd(vendorConfig, ads.get(0)));
                            notifyAdsLoaded(list);
                        }
                    });
                }
            }
        });
    }

}
