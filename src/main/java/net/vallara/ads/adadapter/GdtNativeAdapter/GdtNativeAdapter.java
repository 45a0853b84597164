/*
 * Loads a batch of native ads from the vendor SDK and reports them together once every ad is
 * ready. onLoad checks placement IDs and requirements, then builds the NativeUnifiedAD on the
 * ThreadManager handler, sets its video policy and requests getLoadCount() ads. onADLoaded wraps
 * each returned data object in a GdtNativeAd. Image ads count as ready at once, video ads only
 * after preloadVideo reports cached, and when readyCount reaches the list size notifyAdsLoaded
 * gets every wrapper. adDataList, adWrappers and readyCount are shared between these callbacks and
 * release.
 */
package net.vallara.ads.adadapter.GdtNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.GdtInitializer;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdValidator;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class GdtNativeAdapter extends AdLoader {

    private NativeUnifiedAD nativeUnifiedAd;
    /**
     * Set by onADLoaded and cleared by release on the handler; readyCount is compared against its
     * size.
     */
    private List<NativeUnifiedADData> adDataList;
    private ArrayList<AcbAd> adWrappers;
    /**
     * Reset to 0 on each onADLoaded and incremented once per ready ad, whether image or cached
     * video.
     */
    private int readyCount;

    public GdtNativeAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    /**
     * Only checks the platform API level, returning false below 9; the context is unused.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < 9) {
            Logger.error("Failed to Create Ad, The Android version wasn't supported! Baidu support version is 9");
            return false;
        } else {
            return true;
        }
    }

    public static void initializeSDK(Application application, Runnable initCallback) {
        GdtInitializer.initialize(application, initCallback, ThreadManager.getInstance().getHandler());
    }

    /**
     * Called after the NativeUnifiedAD is constructed and before loadData, so both settings are in
     * place for the request.
     */
    private void configureVideo() {
        nativeUnifiedAd.setVideoADContainerRender(1);
        nativeUnifiedAd.setVideoPlayPolicy(1);
    }

    protected boolean isSdkReady() {
        return GdtInitializer.isInitialized();
    }

    @Override
    public void configureCache() {
        vendorConfig.setCacheParams(3600, 100, 5);
    }

    @Override
    public void onLoad() {
        // A missing placement ID fails before the requirement check, and only the first placement
        // ID is ever used.
        if (vendorConfig.getPlacementIds().length <= 0) {
            Logger.error("Gdt Native Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (AdValidator.isValid(context, vendorConfig.getRequirements())) {

            // SDK construction and loadData run on the ThreadManager handler, so onLoad itself
            // returns right away.
            ThreadManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    nativeUnifiedAd = new NativeUnifiedAD(context, vendorConfig.getPlacementIds()[0], new NativeADUnifiedListener() {

                        @Override
                        public void onADLoaded(List<NativeUnifiedADData> ads) {
                            // A null or empty list is reported as a load failure, and nothing is
                            // wrapped.
                            String errorStr;


                            // 1. 加载失败
                            if (ads == null || ads.isEmpty()) {
                                errorStr = "Null or empty ad list";
                                notifyLoadFailed(AcbErrors.create("GdtNative", errorStr));
                                return;
                            }
                            Logger.debug("GdtNativeAdapter", "" + ads.size());

                            adDataList = ads;

                            // 2. 加载成功
                            if (adDataList.size() <= 0) {
                                errorStr = "Null ad";
                                notifyLoadFailed(AcbErrors.create("GdtNative", errorStr));
                            } else {
                                // Each wrapper is added before its ad is counted, so by the time
                                // readyCount equals the size, every wrapper is in the list in the
                                // returned order.
                                adWrappers = new ArrayList<>();
                                readyCount = 0;
                                // 2.1 广告数据已经在adDataList中了，在这边拿数据就行..
                                for (NativeUnifiedADData adData : adDataList) {
                                    Logger.debug("GdtNativeAdapter", "" + adData);
                                    // Each GdtNativeAd registers its own lifecycle callback as
                                    // soon as it is constructed.
                                    adWrappers.add(new GdtNativeAd(vendorConfig, adData));
                                    Logger.debug("GdtNativeAdapter", "是不是视频广告？答：" + (adData.getAdPatternType() == 2));
                                    // Example with three ads, one of them video: the two image ads
                                    // bring readyCount to 2 during the loop. The video's
                                    // onVideoCached raises it to 3, which equals the size, so all
                                    // three are reported.
                                    if(adData.getAdPatternType() == 2) {
                                        adData.preloadVideo(new VideoPreloadListener() {
                                            @Override
                                            public void onVideoCached() {
                                                Logger.debug("GdtNativeAdapter", "onVideoCached");
                                                try {
                                                    // Any throwable while counting or reporting is
                                                    // turned into a load failure.
                                                    if (++readyCount == adDataList.size()) {
                                                        Logger.debug("GdtNativeAdapter", "adsLoadFinished:" + adWrappers.size());
                                                        notifyAdsLoaded(adWrappers);
                                                    }
                                                }catch (Throwable throwable){
                                                    notifyLoadFailed(AcbErrors.create("GdtNative", "onVideoCacheFailed" + throwable));
                                                }
                                            }

                                            @Override
                                            public void onVideoCacheFailed(int i, String s) {
                                                Logger.debug("GdtNativeAdapter", "onVideoCacheFailed");
                                                // This ad is never counted, so readyCount cannot
                                                // reach the size and the batch is reported only as
                                                // failed.
                                                notifyLoadFailed(AcbErrors.create("GdtNative", "onVideoCacheFailed"));
                                            }
                                        });
                                        // Skips the immediate count below; this ad is counted only
                                        // from onVideoCached.
                                        continue;
                                    }
                                    Logger.debug("GdtNativeAdapter", "onADLoaded");
                                    if (++readyCount == adDataList.size()) {
                                        notifyAdsLoaded(adWrappers);
                                    }
                                }
                            }
                        }

                        // 3. 处理错误
                        @Override
                        public void onNoAD(AdError error) {
                            // A null error still yields a message, so the failure carries a
                            // reason.
                            String errorStr = "Gdt ";
                            if (error == null) {
                                errorStr += "Error null";
                            } else {
                                errorStr += "Error code " + error.getErrorCode() + " Error msg " + error.getErrorMsg();
                            }
                            notifyLoadFailed(AcbErrors.create("GdtNative", errorStr));
                        }
                    });
                    // Load started is signaled once the listener is attached, before
                    // configureVideo and the request.
                    notifyLoadStarted();
                    configureVideo();
                    Logger.debug("GdtNativeAdapter", "" + vendorConfig.getLoadCount());
                    // readyCount is compared against the size of the list the SDK returns, not
                    // against this requested count.
                    nativeUnifiedAd.loadData(vendorConfig.getLoadCount());
                }
            });

        } else {
            notifyLoadFailed(AcbErrors.create(14));
        }
    }

    @Override
    public void release() {
        super.release();
        // Fields are cleared on the same handler the load runs on, so the clearing is queued after
        // any onLoad task posted earlier.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adDataList != null) {
                    adDataList = null;
                }
                if (adWrappers != null) {
                    adWrappers = null;
                }
                if (nativeUnifiedAd != null) {
                    nativeUnifiedAd = null;
                }
            }
        });
    }
}
