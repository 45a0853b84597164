/*
 * Loads Kuaishou full-screen videos as interstitial ads. onLoad first checks the placement list
 * and the config requirements on the caller's thread. It then posts to the ThreadManager handler,
 * which turns the first placement id into a numeric KsScene and asks the SDK's load manager for an
 * ad. The shared fullScreenListener field receives the result and either reports failure or wraps
 * the first ad in a KuaishouInterstitialAd.
 */
package net.vallara.ads.adadapter.KuaishouInterstitialAdapter;

import android.app.Application;
import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.KuaishouInitializer;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdValidator;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class KuaishouInterstitialAdapter extends AdLoader {

    /**
     * 构造函数，由广告系统调用
     */
    public KuaishouInterstitialAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        // No version check is made here, so this adapter always reports itself supported.
        return true;
    }

    public static void initializeSDK(Application application, final Runnable callback) {
        KuaishouInitializer.initialize(application, callback, ThreadManager.getInstance().getHandler());
    }

    protected boolean isSdkReady() {
        return KuaishouInitializer.isInitialized();
    }

    @Override
    public void configureCache() {
        vendorConfig.setCacheParams(60 * 60, 100, 5);
    }

    @Override
    protected void onLoad() {

        // An empty placement list fails with error 15 before any SDK call is made.
        if (vendorConfig.getPlacementIds().length <= 0) {
            Logger.debug("Kuaishou Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }

        // Unmet requirements fail with error 14.
        if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // SDK calls are made on the handler's thread.
                KsLoadManager manager = KsAdSDK.getLoadManager();
                KsScene scene = null ;
                try {
                    // The placement id must parse as a long. For example, "abc" throws
                    // NumberFormatException, which is caught and reported as a load failure,
                    // leaving scene null.
                    long adId = Long.parseLong(vendorConfig.getPlacementIds()[0]);
                    scene = new KsScene.Builder(adId).build();
                }catch (Throwable e){
                    Logger.error("kuaishou Interstitial Long.parseLong ====> errorMsg = " + e.getMessage());
                    notifyLoadFailed(AcbErrors.create("KuaishouInterstitial", e.getMessage()));
                }
                // A null scene means the failure was already reported, so the method returns
                // without requesting or signalling a load start.
                if (scene == null) {
                    return;
                }
                manager.loadFullScreenVideoAd(scene,fullScreenListener);
                // The load start is signalled only after the SDK request is issued.
                notifyLoadStarted();
            }
        });
    }

    /**
     * One listener instance per adapter; it reports through this adapter's vendorConfig and notify
     * methods.
     */
    KsLoadManager.FullScreenVideoAdListener fullScreenListener = new KsLoadManager.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String msg) {
            Logger.error("Kuaishou Interstitial onError ====> errorCode = " + code + " errorMsg = " + msg);
            notifyLoadFailed(AcbErrors.create("KuaishouInterstitial", msg));
        }

        @Override
        public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
            // A null or empty result list is reported as "No fill".
            if (list == null || list.size() == 0) {
                notifyLoadFailed(AcbErrors.create("KuaishouInterstitial", "No fill"));
                return;
            }

            // Only the first returned ad is wrapped; any further ads in the list are ignored.
            KuaishouInterstitialAd interstitialAd = new KuaishouInterstitialAd(vendorConfig, list.get(0));
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(interstitialAd);
            notifyAdsLoaded(arrayList);
        }
    };

}
