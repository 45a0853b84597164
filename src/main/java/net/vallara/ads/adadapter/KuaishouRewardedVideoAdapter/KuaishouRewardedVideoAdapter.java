/*
 * Loads one rewarded video ad for the first placement ID and hands it to the loader base class as
 * a KuaishouRewardedVideoAd. onLoad rejects a missing placement ID or unmet device requirements,
 * then on the main thread builds a scene from the ID parsed as a long and asks the SDK load
 * manager for a rewarded video. rewardVideoAdListener turns the SDK result into a load failure or
 * a single wrapped ad. Readiness and initialization are delegated to KuaishouInitializer, as in
 * the native adapter.
 */
package net.vallara.ads.adadapter.KuaishouRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.KuaishouInitializer;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.common.utils.Logger;

public class KuaishouRewardedVideoAdapter extends AdLoader {

    public KuaishouRewardedVideoAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    /**
     * Does no work and always returns true; SDK setup goes through initializeSDK instead.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(final Application application, final Runnable initializeCallback) {
        KuaishouInitializer.initialize(application, initializeCallback, ThreadManager.getInstance().getMainHandler());
    }

    protected boolean isSdkReady() {
        return KuaishouInitializer.isInitialized();
    }

    @Override
    public void configureCache() {
        vendorConfig.setCacheParams(3600, 100, 5);
    }

    @Override
    public void onLoad() {
        String[] placementList = vendorConfig.getPlacementIds();
        // No placement ID fails with error code 15, and unmet AdValidator requirements fail with
        // code 14, both without posting any work to the main thread.
        if (placementList.length <= 0) {
            Logger.warn("kuaishou rewardedvideo Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
                // Stays null if parsing throws; the catch reports the failure and the null check
                // below then ends the task, so no load is requested.
                KsScene scene = null;
                try {
                    // Only the first placement ID is used; "12345" builds the scene with the long
                    // 12345, while a non-numeric ID lands in the catch.
                    String placementId = vendorConfig.getPlacementIds()[0];
                    long id = Long.parseLong(placementId);
                    Logger.info("KuaishouRewardedVideoAdapter", "placementId" + placementId + "," + "id" + id);
                    scene = new KsScene.Builder(id).build();
                } catch (Throwable e) {
                    Logger.error("kuaishou Rewarded Video Long.parseLong ====> errorMsg = " + e.getMessage());
                    notifyLoadFailed(AcbErrors.create("kuaishouRewardedVideo", e.getMessage()));
                }
                if (scene == null) {
                    return;
                }
                // The load request is issued before notifyLoadStarted is called.
                ksLoadManager.loadRewardVideoAd(scene, rewardVideoAdListener);
                notifyLoadStarted();
            }
        });
    }

    KsLoadManager.RewardVideoAdListener rewardVideoAdListener = new KsLoadManager.RewardVideoAdListener() {
        @Override
        public void onError(int i, String s) {
            Logger.error("kuaishou Rewarded Video onError ====> errorCode = " + i + " errorMsg = " + s);
            notifyLoadFailed(AcbErrors.create("kuaishouRewardedVideo", s));
        }

        @Override
        public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {

            // Only the first ad of a non-empty list is wrapped, with the same vendor config; other
            // entries are ignored, and a null or empty list is reported as no fill.
            if (list != null && list.size() > 0) {
                KsRewardVideoAd ksRewardVideoAd = list.get(0);
                KuaishouRewardedVideoAd rewardedVideoAd = new KuaishouRewardedVideoAd(vendorConfig, ksRewardVideoAd);
                List nativeAdList = new ArrayList<>();
                nativeAdList.add(rewardedVideoAd);
                notifyAdsLoaded(nativeAdList);
            } else {
                notifyLoadFailed(AcbErrors.create("kuaishouRewardedVideo", "no fill"));
            }
        }
    };
}
