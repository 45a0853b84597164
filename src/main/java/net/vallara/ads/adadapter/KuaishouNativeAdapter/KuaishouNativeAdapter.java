/*
 * Loads one native ad for the first placement ID in the vendor config and hands it to the loader
 * base class. onLoad checks that a placement ID exists and that the device meets the configured
 * requirements, then on the main thread parses the ID as a long, builds a scene and asks the SDK
 * load manager to load. nativeAdListener turns the SDK's answer into either a load failure or a
 * single KuaishouNativeAd. Readiness and initialization go through KuaishouInitializer.
 */
package net.vallara.ads.adadapter.KuaishouNativeAdapter;

import android.app.Application;
import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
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

public class KuaishouNativeAdapter extends AdLoader {

    public KuaishouNativeAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    /**
     * Does no work and always returns true; SDK setup goes through initializeSDK instead.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(final Application application, final Runnable initializeCallback) {
        // Passes the main-thread handler from ThreadManager to the initializer together with the
        // caller's callback.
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
        // An empty placement list fails at once with error code 15, and unmet requirements fail
        // with code 14, both before anything is posted.
        if (placementList.length <= 0) {
            Logger.warn("Toutiao Native Adapter onLoad() must have plamentId");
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
                KsScene scene = null;
                try {
                    // Only the first placement ID is used; a value such as "12345" becomes the
                    // long 12345, while a non-numeric one makes parseLong throw, which is reported
                    // as a load failure before notifyLoadStarted.
                    long id = Long.parseLong(vendorConfig.getPlacementIds()[0]);
                    scene = new KsScene.Builder(id).build();
                } catch (Throwable e) {
                    Logger.error("kuaishou Native Long.parseLong ====> errorMsg = " + e.getMessage());
                    notifyLoadFailed(AcbErrors.create("KuaishouNative", e.getMessage()));
                    return;
                }
                notifyLoadStarted();
                KsAdSDK.getLoadManager().loadNativeAd(scene, nativeAdListener);
            }
        });
    }

    KsLoadManager.NativeAdListener nativeAdListener = new KsLoadManager.NativeAdListener() {
        @Override
        public void onError(int i, String s) {
            Logger.error("Kuaishou native draw onError ====> errorCode = " + i + " errorMsg = " + s);
            notifyLoadFailed(AcbErrors.create("KuaishouNative", s));
        }

        @Override
        public void onNativeAdLoad(List<KsNativeAd> list) {

            // A null or empty list is reported as no fill; otherwise only the first ad is wrapped,
            // even if the SDK returns several.
            if (list == null || list.size() == 0) {
                notifyLoadFailed(AcbErrors.create("KuaishouNative", "No fill"));
            } else {
                KuaishouNativeAd nativeAd = new KuaishouNativeAd(vendorConfig, list.get(0), context);
                List nativeAdList = new ArrayList<>();
                nativeAdList.add(nativeAd);
                notifyAdsLoaded(nativeAdList);
            }
        }
    };
}
