package net.vallara.ads.base.analytics;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.adchance.AdChanceInfo;
import net.vallara.ads.common.device.AdEventLogger;
import net.vallara.ads.event.EventRequestManager;
import net.vallara.ads.load.PlacementConfig;
import net.vallara.common.utils.Logger;

/**
 * The ad SDK's analytics: ad chances go to the event log, other events to the ad server's custom
 * events.
 */
public class AdAnalytics {

    public static void registerPlacement(PlacementConfig config) {
        Logger.debug("AdAnalytics", "placement " + config.getName() + " registered");
    }

    public static void reportPoolSize(PlacementConfig config, int size) {
        Logger.debug("AdAnalytics", "placement " + config.getName() + " holds " + size + " ads");
    }

    public static Map<String, String> buildParams(AdConfig config) {
        Map<String, String> params = new HashMap<>();
        params.put("placement_name", config.getPlacementName());
        params.put("vendor", config.getVendorName());
        return params;
    }

    public static void logEvent(String name, Map<String, String> params, int count) {
        EventRequestManager.getInstance().logCustomEvent(name, count, "", new HashMap<String, Object>(params));
    }

    /**
     * A chance to show an ad of the given format.
     */
    public static void logRequest(String adChance, String adTypeName) {
        AdEventLogger.logAdChance(new AdChanceInfo(adChance, adTypeName, System.currentTimeMillis()), 0);
    }
}
