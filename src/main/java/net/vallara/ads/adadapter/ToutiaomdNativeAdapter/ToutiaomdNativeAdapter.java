/*
 * Loads native ads through the mediation SDK and passes the first result to the ad-loader base
 * class as a ToutiaomdNativeAd. onLoad checks the placement ids and requirements, then posts to
 * the shared handler. There it loads at once if the SDK config is ready, or registers
 * configCallback so loadAd runs when the config arrives. loadAd builds a one-ad request from the
 * first placement id, with a style chosen by the "materialType" setting. On success, the callback
 * records the network placement id and eCPM on the vendor config and then reports the wrapped ad.
 */
package net.vallara.ads.adadapter.ToutiaomdNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdsSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.ToutiaoMdInitializer;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ConfigUtils;

public class ToutiaomdNativeAdapter extends AdLoader
{
    /**
     * The most recently wrapped ad, replaced on each successful load.
     */
    private ToutiaomdNativeAd nativeAd;
    /**
     * Recreated on every loadAd call.
     */
    private TTUnifiedNativeAd unifiedNativeAd;
    /**
     * Registered only when the config is not ready at load time. Its configLoad starts the same
     * loadAd as the direct path.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback()
    {
        @Override
        public void configLoad()
        {
            Log.e("ToutiaomdNativeAdapter","load ad 在config 回调中加载广告");
            loadAd();
        }
    };


    public ToutiaomdNativeAdapter(Context context, AdConfig vendorConfig)
    {
        super(context, vendorConfig);


    }

    /**
     * Always reports success; SDK setup goes through initializeSDK instead.
     */
    public static boolean initSDK(Context context)
    {
        return true;
    }

    public static void initializeSDK(Application application, Runnable completeCallback)
    {
        // Delegates to the shared initializer, passing the same handler that onLoad posts to.
        ToutiaoMdInitializer.initialize(application, completeCallback, ThreadManager.getInstance().getHandler());
    }


    private void loadAd()
    {
        //第一步：创建TTUnifiedNativeAd对象
        String plamentId = vendorConfig.getPlacementIds()[0];
        // 创建广告类
        unifiedNativeAd = new TTUnifiedNativeAd(context, plamentId);

        // Defaults to "banner" when the setting is absent. Any value other than "banner" selects
        // style type 2.
        String materialType = ConfigUtils.getString(vendorConfig.getVendorConfig(), "banner", "materialType");
        //第二步：创建AdSlot对象
        AdSlot slot = null;
        // Requests exactly one ad at an image size of 640x320, with deep links allowed.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAdSize(640, 320)
                .setAdCount(1);
        if (materialType.equals("banner")) {
            slot = builder.setAdStyleType(1).build();
        } else
            slot = builder.setAdStyleType(2).build();


        //第三步：加载原生广告
        unifiedNativeAd.loadAd(slot, new TTNativeAdLoadCallback()
        {
            @Override
            public void onAdLoaded(List<TTNativeAd> ttNativeAds)
            {
                if (ttNativeAds == null || ttNativeAds.isEmpty())
                {
                    notifyLoadFailed(AcbErrors.create("ToutiaoNative Mediation", "No ad"));
                    return;
                }
                if (ttNativeAds == null || ttNativeAds.isEmpty())
                {
                    notifyLoadFailed(AcbErrors.create("ToutiaoNative", "No ad"));
                } else
                {

                    // Only the first ad in the list is used, even if the SDK returns more.
                    TTNativeAd topOnNativeAd = ttNativeAds.get(0);
                    if (null != topOnNativeAd)
                    {
                        nativeAd = new ToutiaomdNativeAd(vendorConfig, topOnNativeAd);
                        List ads = new ArrayList<>();
                        ads.add(nativeAd);

                        vendorConfig.setNetworkPlacementId(topOnNativeAd.getAdNetworkRitId());
                        try
                        {
                            Logger.debug("ToutiaomdNativeAdapter", "TtmdPlamentId :" + topOnNativeAd.getAdNetworkRitId() + ",PreEcpm" + topOnNativeAd.getPreEcpm());
                            // The reported eCPM string is divided by 100, so "1250" becomes 12.5.
                            vendorConfig.setNetworkEcpm(Float.parseFloat(topOnNativeAd.getPreEcpm()) / 100f);
                        } catch (Throwable s)
                        {
                            notifyLoadFailed(AcbErrors.create("ToutiaoNative", "Ecpm Float.parseFloat fail"));
                        }


                        notifyAdsLoaded(ads);
                    } else
                    {
                        notifyLoadFailed(AcbErrors.create("ToutiaoNative", "No ad"));
                    }
                }

            }

            @Override
            public void onAdLoadedFial(AdError adError)
            {
                Logger.debug("ToutiaomdNativeAdapter", "load Native ad error : " + adError.code + ", " + adError.message);
                // The SDK error code and message are joined into the failure text.
                notifyLoadFailed(AcbErrors.create("ToutiaoNative", "errorCode:" + adError.code + "mes:" + adError.message));
            }
        });
    }


    protected boolean isSdkReady()
    {
        // Readiness follows the shared initializer's state, which the rewarded video adapter also
        // reads.
        return ToutiaoMdInitializer.isInitialized();
    }

    @Override
    public void configureCache()
    {
        vendorConfig.setCacheParams(3600, 100, 5);
    }

    @Override
    public void onLoad()
    {
        String primaryImageSize = ConfigUtils.getString(vendorConfig.getVendorConfig(), "690x388", "primaryImageSize");
        // An empty placement list fails here, before anything is posted, because loadAd reads
        // index 0.
        if (vendorConfig.getPlacementIds().length <= 0)
        {

            Logger.error("Toutiaomd Native Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (!AdValidator.isValid(context, vendorConfig.getRequirements()))
        {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }
        // The config check and the load run on the shared handler, not on the caller's thread.
        ThreadManager.getInstance().getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (TTAdsSdk.configLoadSuccess())
                {
                    Log.e("ToutiaomdNativeAdapter","load ad 当前config配置存在，直接加载广告");
                    loadAd();
                } else
                {
                    Log.e("ToutiaomdNativeAdapter","load ad 当前config配置不存在，正在请求config配置....");
                    TTAdsSdk.registerConfigCallback(configCallback);
                }
            }
        });
    }
}
