/*
 * Loads rewarded video ads through the mediation SDK and reports each one as a
 * ToutiaomdRewardedVideoAd. onLoad checks the placement ids and requirements, then posts to the
 * shared handler. There it loads immediately if the SDK config is ready, or registers
 * configCallback to load once the config arrives. loadAd picks the orientation from the
 * "videoOrientation" setting, and loadRewardVideo builds the request with video options. On
 * success, the same TTRewardAd that issued the request is handed to the wrapper.
 */
package net.vallara.ads.adadapter.ToutiaomdRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdsSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.ToutiaoMdInitializer;
import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ConfigUtils;

public class ToutiaomdRewardedVideoAdapter extends AdLoader
{

    /**
     * Reassigned on each load. The loaded callback wraps whatever this field holds when it fires.
     */
    private TTRewardAd rewardAd;

    /**
     * Used only when the config is not ready at load time, and triggers the same loadAd as the
     * direct path.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback()
    {
        @Override
        public void configLoad()
        {
            Logger.debug("ToutiaomdRewardedVideoAdapter", "load ad 在config 回调中加载广告");
            loadAd();

        }
    };

    public ToutiaomdRewardedVideoAdapter(Context context, AdConfig vendorConfig)
    {
        super(context, vendorConfig);

    }


    public static boolean initSDK(Context context)
    {
        return true;
    }

    public static void initializeSDK(Application application, Runnable completeCallback)
    {
        ToutiaoMdInitializer.initialize(application, completeCallback, ThreadManager.getInstance().getHandler());
    }


    private void loadRewardVideo(String rewardVideoId, int orientation)
    {
        rewardAd = new TTRewardAd(context, rewardVideoId);
        // Video starts muted unless "videoStartMuted" is set to false.
        boolean mute = ConfigUtils.getBoolean(vendorConfig.getVendorConfig(), true,"videoStartMuted");
        TTVideoOption option = new TTVideoOption.Builder()
                .setMuted(mute)
                .setAdmobAppVolume(0.5f)
                .build();
        AdSlot.Builder builder = new AdSlot.Builder().setTTVideoOption(option)
                .setSupportDeepLink(true)
                .setOrientation(orientation);
        // The load start is signalled before the request is issued, so listeners see it even when
        // the load fails.
        notifyLoadStarted();
        rewardAd.loadRewardAd(builder.build(), new TTRewardedAdLoadCallback()
        {
            @Override
            public void onRewardVideoAdLoad()
            {

                Logger.debug("ToutiaomdRewardedVideoAdapter", "load RewardVideo ad success !");

                // The ad is wrapped as soon as it loads. onRewardVideoCached below only logs.
                RewardedAd ad = new ToutiaomdRewardedVideoAd(vendorConfig, rewardAd);
                List ads = new ArrayList<>();
                ads.add(ad);
                notifyAdsLoaded(ads);
            }

            @Override
            public void onRewardVideoCached()
            {
                Logger.debug("ToutiaomdRewardedVideoAdapter", "onRewardVideoCached....缓存成功");
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError)
            {
                Logger.debug("ToutiaomdRewardedVideoAdapter", "load RewardVideo ad error : " + adError.code + ", " + adError.message);
                notifyLoadFailed(AcbErrors.create("toutiaoRewardedVideo", adError.code + ", " + adError.message));
            }
        });

    }

    private void loadAd()
    {
        // Defaults to "vertical". Any other value, not just a horizontal one, gives orientation 2,
        // and both branches use the first placement id.
        String imgSize = ConfigUtils.getString(getConfig().getVendorConfig(), "vertical", "videoOrientation");
        String plamentId;
        int orientation;
        // 1: 竖屏, 2: 横屏
        if (imgSize.equals("vertical")) {
            plamentId = vendorConfig.getPlacementIds()[0];
            orientation = 1;
        } else {
            plamentId = vendorConfig.getPlacementIds()[0];
            orientation = 2;
        }
        loadRewardVideo(plamentId, orientation);
    }


    protected boolean isSdkReady()
    {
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
        // An empty placement list fails here because loadAd reads index 0.
        if (vendorConfig.getPlacementIds().length <= 0) {
            Logger.error("toutiaomd rewardedvideo Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }
        // The config check and the load run on the shared handler, not on the caller's thread.
        ThreadManager.getInstance().getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (TTAdsSdk.configLoadSuccess()) {
                    Logger.debug("ToutiaomdRewardedVideoAdapter", "load ad 当前config配置存在，直接加载广告");
                    loadAd();
                } else {
                    Logger.debug("ToutiaomdRewardedVideoAdapter", "load ad 当前config配置不存在，正在请求config配置....");
                    TTAdsSdk.registerConfigCallback(configCallback);
                }
            }
        });

    }

}
