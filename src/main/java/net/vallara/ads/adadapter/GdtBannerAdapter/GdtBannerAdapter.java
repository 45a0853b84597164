/*
 * Loads GDT native express banner ads and wraps each returned view in a GdtBannerAd. onLoad checks
 * placement and requirements on the calling thread, picks video or image mode from the vendor
 * config, and posts request construction to the ThreadManager handler. The SDK listener hands
 * results back to that handler, where they replace nativeAdList before being reported. Exposure
 * and click callbacks look up the matching wrapper in that list by view and forward impressions
 * and clicks. SDK failures and setup exceptions are both reported as load failures tagged
 * GdtBanner.
 */
package net.vallara.ads.adadapter.GdtBannerAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.GdtInitializer;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class GdtBannerAdapter extends AdLoader {

    private final String tag = "GdtBannerAdapter";


    /**
     * Written on the handler thread when a batch arrives and read by the exposure and click
     * callbacks. Each new batch replaces the previous list, so only views from the latest batch
     * can be matched.
     */
    private List<AcbAd> nativeAdList;


    public GdtBannerAdapter(Context context, AdConfig vendorConfig) {
        super(context, vendorConfig);
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable initSDKCompleteCallback) {
        // Hands initialization and the completion callback to GdtInitializer, together with the
        // shared ThreadManager handler.
        GdtInitializer.initialize(application, initSDKCompleteCallback, ThreadManager.getInstance().getHandler());
    }


    @Override
    public void configureCache() {
        vendorConfig.setCacheParams(3600
                , 100,
                1);
    }

    @Override
    protected void onLoad() {
        // Unlike the Baidu adapters, these checks run before posting, so failures 15 and 14 are
        // reported on the caller's thread.
        if (vendorConfig.getPlacementIds().length <= 0) {
            Logger.error(tag, "onLoad() failed. plamentId is null");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }
        // materialType falls back to image. Only the exact string video switches to video mode, so
        // Video or any other value loads image ads.
        String materialType = ConfigUtils.getString(vendorConfig.getVendorConfig(), "image", new String[]{"materialType"});
        final boolean isVideo = "video".equals(materialType);
        final Activity activity = net.vallara.AcbSdk.getInstance().getCurrentActivity();
        // Video mode needs the current activity, both for the SDK constructor and for
        // GdtBannerAd.getLoadActivity. Without one it fails with code 23 before any request is
        // made.
        if (isVideo && activity == null) {
            Logger.info("Gdt banner Adapter video ad onLoad() must have activity");
            notifyLoadFailed(AcbErrors.create(23));
            return;
        }
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int width = vendorConfig.getAdSize().getWidth();
                    int height = vendorConfig.getAdSize().getHeight();
                    // Only a configured size of exactly 2 by 3 gives a fixed width of 300. Any
                    // other size, such as 320 by 50, becomes MATCH_PARENT, and the height is
                    // always WRAP_CONTENT.
                    if (width == 2 && height == 3) {

                        width = 300;
                    } else {
                        width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    ADSize adSize = new ADSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Video loads use the activity as the SDK context; image loads use the
                    // adapter's context.
                    NativeExpressAD nativeAD = new NativeExpressAD(isVideo ? activity : context, adSize,
                            vendorConfig.getPlacementIds()[0], new NativeExpressAD.NativeExpressADListener() {
                        @Override
                        public void onADLoaded(List<NativeExpressADView> list) {

                            // Results are re-posted to the handler so that nativeAdList is written
                            // on the same thread as the rest of the load work.
                            ThreadManager.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug(tag, "NativeExpressAD onADLoaded： " + list.size());
                                    nativeAdList = new ArrayList<>();
                                    Logger.debug(tag, "返回几条广告？答：" + list.size());
                                    // Every returned view becomes its own ad, with the activity
                                    // attached only in video mode. An empty list still reaches
                                    // notifyAdsLoaded, as an empty list rather than as a failure.
                                    for (NativeExpressADView adView : list) {
                                        nativeAdList.add(new GdtBannerAd(vendorConfig, adView, isVideo ? activity : null));
                                    }
                                    //数据回传
                                    notifyAdsLoaded(nativeAdList);
                                }
                            });

                        }

                        @Override
                        public void onRenderFail(NativeExpressADView nativeExpressADView) {
                            Logger.debug(tag, "NativeExpressAD onRenderFail");
                        }

                        @Override
                        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                            Logger.debug(tag, "NativeExpressAD onRenderSuccess");
                        }

                        @Override
                        public void onADExposure(NativeExpressADView nativeExpressADView) {
                            Logger.debug(tag, "NativeExpressAD onADExposure");
                            //曝光回调
                            if (nativeExpressADView != null && nativeAdList != null && nativeAdList.size() > 0) {
                                // The view is matched back to its wrapper; an exposure for a view
                                // outside the current batch is dropped.
                                GdtBannerAd adItem = findAdByView(nativeExpressADView);
                                if (adItem != null) {
                                    adItem.notifyShown();
                                }
                            }
                        }

                        @Override
                        public void onADClicked(NativeExpressADView nativeExpressADView) {
                            Logger.debug(tag, "NativeExpressAD onADClicked");
                            //点击回调
                            if (nativeExpressADView != null && nativeAdList != null && nativeAdList.size() > 0) {
                                // Same lookup as for exposure; a match forwards the click to the
                                // wrapper's notifyClicked.
                                GdtBannerAd adItem = findAdByView(nativeExpressADView);
                                if (adItem != null) {
                                    adItem.handleClick();
                                }
                            }
                        }

                        @Override
                        public void onADClosed(NativeExpressADView nativeExpressADView) {
                            Logger.debug(tag, "NativeExpressAD onADClosed");
                            //关闭回调
                        }

                        @Override
                        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                            Logger.debug(tag, "NativeExpressAD onADLeftApplication");

                        }

                        @Override
                        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                            Logger.debug(tag, "NativeExpressAD onADOpenOverlay");
                        }

                        @Override
                        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                            Logger.debug(tag, "NativeExpressAD onADCloseOverlay");
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            // A null error still produces a message, ending in null instead of a
                            // code and text.
                            String gdtError = "Gdt Error";
                            if (adError == null) {
                                gdtError += " null";
                            } else {
                                gdtError += " code " + adError.getErrorCode() + " Error msg " + adError.getErrorMsg();
                            }
                            //数据回传
                            notifyLoadFailed(AcbErrors.create("GdtBanner", gdtError));
                        }
                    });
                    // Load-started is reported only after the SDK object is built, so an exception
                    // from its constructor reports a failure with no preceding start.
                    notifyLoadStarted();
                    Logger.debug(tag, "去请求几条广告？答：" + vendorConfig.getLoadCount());
                    // Requests vendorConfig's load count in a single call.
                    nativeAD.loadAD(vendorConfig.getLoadCount());
                } catch (Exception e) {
                    // Catches only exceptions raised while building and starting the request; the
                    // listener callbacks run later, outside this block.
                    e.printStackTrace();
                    notifyLoadFailed(AcbErrors.create("GdtBanner", "Gdt Error " + e));
                }

            }
        });
    }


    @Nullable
    private GdtBannerAd findAdByView(NativeExpressADView view) {
        // Scans the list in order, comparing each wrapper's current adView by equals. A released
        // wrapper has a null adView and never matches. Any Throwable, such as a cast failure on an
        // entry that is not a GdtBannerAd, ends the scan and yields null.
        if (view != null && nativeAdList != null && nativeAdList.size() > 0) {
            try {
                for (AcbAd mAdItem : nativeAdList) {
                    GdtBannerAd adItem = (GdtBannerAd) mAdItem;
                    if (view.equals(adItem.adView)) {
                        return adItem;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;

    }
}
