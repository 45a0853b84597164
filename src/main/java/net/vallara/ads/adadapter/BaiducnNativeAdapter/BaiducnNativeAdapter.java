/*
 * Loads Baidu native ads for one placement and hands the result to the framework as a
 * BaiducnNativeAd. onLoad posts all of its work to the ThreadManager handler. There it rejects
 * configs with no placement id or failing requirement checks, applies configuration flags, then
 * builds and issues the request with a callback. A non-empty result reports one ad built from the
 * first item. An empty list, either SDK error callback, or an exception during setup reports a
 * load failure.
 */
package net.vallara.ads.adadapter.BaiducnNativeAdapter;

import android.content.Context;
import android.util.Log;

import com.baidu.a.a.f;
import com.baidu.a.a.g;
import com.baidu.a.a.h;
import com.baidu.mobads.AppActivity;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class BaiducnNativeAdapter extends AdLoader {

    /**
     * Holds the most recently created ad; each successful load overwrites it.
     */
    private BaiducnNativeAd nativeAd;

    public BaiducnNativeAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }


    public static boolean initSDK(Context context) {
        return true;
    }


    @Override
    public void configureCache() {
        vendorConfig.setCacheParams(3600
                , 20,
                1);
    }

    @Override
    public void onLoad() {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // These checks run inside the posted runnable, so validation failures are reported
                // on the handler thread, not the caller's. Code 15 covers an empty placement list
                // and 14 a failed requirement check.
                if (vendorConfig.getPlacementIds().length < 1) {
                    Logger.warn("Baidu native Adapter onLoad() must have plamentId");
                    notifyLoadFailed(AcbErrors.create(15));
                    return;
                }
                if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {
                    notifyLoadFailed(AcbErrors.create(14));
                    return;
                }

                try {
                    String str[] = new String[1];
                    str[0] = "canLpShowWhenLocked";
                    // Reads a boolean at key path canLpShowWhenLocked from the vendor config, with
                    // false given as the fallback, and passes it to AppActivity.a before any
                    // request is built.
                    AppActivity.a(ConfigUtils.getBoolean(vendorConfig.getVendorConfig(), false, str));
                    // Only the first placement id is used, even when several are configured.
                    final String placementId = vendorConfig.getPlacementIds()[0];

                    com.baidu.mobads.j.a(true);
                    com.baidu.mobads.j.b(true);
                    //创建原生广告位实例
                    f adInstlAd = new f(context, placementId);
                    //创建请求参数
                    com.baidu.a.a.i adRequest = new com.baidu.a.a.i.a_2()
                            .c(1)
                            .a();
                    // Load-started is reported before the request is sent, so a failure raised by
                    // the request call itself is reported after it.
                    notifyLoadStarted();
                    //发起请求
                    adInstlAd.a(adRequest, new f.b_2() {
                        @Override
                        public void a(List<h> baiduNativeAdDataList) {
                            // Only the first element is wrapped: with three results, two are
                            // dropped. A null list and an empty list both fail with code 20.
                            if (baiduNativeAdDataList != null && !baiduNativeAdDataList.isEmpty()) {
                                List<AcbAd> nativeAds = new ArrayList<>();
                                nativeAd = new BaiducnNativeAd(vendorConfig, baiduNativeAdDataList.get(0));
                                nativeAds.add(nativeAd);
                                notifyAdsLoaded(nativeAds);
                            } else {
                                Logger.info("baidu ad is null or empty");
                                notifyLoadFailed(AcbErrors.create(20));
                            }
                        }

                        @Override
                        public void a() {

                        }

                        @Override
                        public void b() {
                        }

                        @Override
                        public void c() {

                        }

                        // Both error callbacks report through notifyLoadFailed with this adapter's
                        // name as the source. This one uses the error's name(); the next one puts
                        // the second string in as the error code and the first as the reason.
                        @Override
                        public void a(g adError) {
                            Logger.info("onNativeFail reason:" + adError.name());
                            notifyLoadFailed(AcbErrors.create("BaiducnNativeAdapter", "onAdFailed" + adError.name()));
                        }

                        @Override
                        public void a(String s, String s1) {
                            Logger.info("onNativeFail reason:" + s);
                            notifyLoadFailed(AcbErrors.create("BaiducnNativeAdapter", "onAdFailed: errorCode: " + s1 + ",onLoadFail reason:" + s));
                        }

                    });

                } catch (Exception e) {
                    // Catches only exceptions thrown while configuring and issuing the request;
                    // the full stack trace becomes the message of error 9.
                    notifyLoadFailed(AcbErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }

            }
        });
    }
}
