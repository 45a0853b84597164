package net.vallara.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

import net.vallara.ads.base.analytics.AdAnalytics;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.ads.load.AdType;
import net.vallara.ads.load.LoadSettings;
import net.vallara.ads.load.PlacementConfig;

/**
 * Splash ad entrance. Builds the placement configuration for a placement name and
 * starts a SplashAdWorker that loads and shows the ad.
 */
public class SplashAds {

    /**
     * Only the most recent worker is kept. A second show overwrites this without destroying the
     * earlier worker, so dismiss reaches only the latest.
     */
    private static SplashAdWorker currentWorker;

    private static String adTitle;
    private static String adDesc;
    private static Map<String, ?> adapterConfig;


    public static Map<String, ?> getAdapterConfig() {
        return adapterConfig;
    }


    /**
     * Create PlacementConfig instance of specified placement.
     */
    private static PlacementConfig createConfig(String placementId) {
        Map<String, Object> configMap = AdConfigHelper.getConfigMap();
        Map<String, Object> config = ConfigUtils.getSection(configMap, AdType.SPLASH.getConfigKey(), placementId);
        // Side effect: refreshes the adapter section returned by getAdapterConfig, which stays
        // null until the first show.
        adapterConfig = ConfigUtils.getSection(configMap, "adAdapter");
        return PlacementConfig.create(AdType.SPLASH.getName(), placementId, config);
    }


    /**
     * Generate the SplashAd instance and request ad loading.
     *
     * @param activity      Client Activity
     * @param viewGroup     Root container of Ad View
     * @param placementName Placement name
     * @param adChance      Ad calling point
     * @param splashAdListener  SplashAd loading listener callback.
     */
    public static void show(Activity activity, ViewGroup viewGroup, String placementName, String adChance, SplashAdListener splashAdListener) {
        // In test mode the config is reset before createConfig reads it, so each show picks up the
        // current config.
        if (LoadSettings.isTestMode()) {
            AdConfigHelper.reset();
        }
        AdAnalytics.logRequest(adChance, AdType.SPLASH.getName());
        final PlacementConfig placementConfig = createConfig(placementName);
        final SplashAdWorker adWorker = new SplashAdWorker(activity, adChance, viewGroup, placementConfig, splashAdListener);
        adWorker.setAdInfo(adTitle, adDesc);
        // Checks the config and starts loading. With no config, strategy or candidates it reports
        // failure right away.
        adWorker.startTimeout();
        currentWorker = adWorker;
    }


    /**
     * Destroys the current ad worker.
     */
    public static void dismiss() {
        if (currentWorker != null) {
            currentWorker.destroy();
            currentWorker = null;
        }
    }
}
