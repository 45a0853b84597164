package net.vallara.ads.load;

import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.ads.common.device.ConfigUtils;

/**
 * Settings of loading that the ad config gives.
 */
public class LoadSettings {

    /**
     * In test mode ("testMode" in the ad config) requests are answered with the SDK's fake ads
     * instead of the vendors'.
     */
    public static boolean isTestMode() {
        return ConfigUtils.getBoolean(AdConfigHelper.getConfigMap(), false, "testMode");
    }
}
