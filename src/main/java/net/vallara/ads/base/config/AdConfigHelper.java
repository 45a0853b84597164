package net.vallara.ads.base.config;

import java.io.InputStream;
import java.util.Map;

import net.vallara.autopilot.core.AppContext;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.EncryptedJsonParser;
import net.vallara.common.utils.Logger;


/**
 * The ad config: the map the SDK was started with, else the app's asset ads_config.json. It holds
 * a section per ad format ("splashAds", "interstitialAds", ...) with a section per placement, and
 * "adAdapter" with the vendors' settings.
 */
public class AdConfigHelper {
    private static final String CONFIG_FILE = "ads_config.json";

    private static Map<String, Object> givenConfig;
    private static Map<String, Object> configMap;

    public static synchronized void init(Map<String, Object> config) {
        givenConfig = config;
        configMap = null;
    }

    public static synchronized Map<String, Object> getConfigMap() {
        if (configMap == null) {
            configMap = givenConfig != null ? givenConfig : readAsset();
        }
        return configMap;
    }

    /**
     * Drops the config read, so the next read takes the current one.
     */
    public static synchronized void reset() {
        configMap = null;
    }

    public static String getString(String defaultValue, String... path) {
        return ConfigUtils.getString(getConfigMap(), defaultValue, path);
    }

    public static int getInt(int defaultValue, String... path) {
        return ConfigUtils.optInteger(getConfigMap(), defaultValue, path);
    }

    private static Map<String, Object> readAsset() {
        try (InputStream in = AppContext.getContext().getAssets().open(CONFIG_FILE)) {
            byte[] data = new byte[in.available()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return EncryptedJsonParser.parse(new java.io.ByteArrayInputStream(data));
        } catch (Exception e) {
            Logger.error("AdConfigHelper: can't read " + CONFIG_FILE + ": " + e);
            return new java.util.HashMap<>();
        }
    }
}
