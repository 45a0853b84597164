/*
 * Keeps strategies per key in a process-wide map and in files, and turns a ready strategy into an
 * ad result for a placement. loadStrategy checks the map first. If the map has nothing, it reads a
 * JSON file named from the key's MD5 hex, rebuilds a Strategy and caches it when it is usable or
 * server bidding. saveStrategy writes the same field names back. applyStrategy passes the merged
 * content through EncryptedJsonParser to build a PlacementConfig.AdResult. init fills the ids
 * returned by the static getters.
 */
package net.vallara.ads.load.strategy;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.common.device.FileUtils;
import net.vallara.ads.adserver.SystemDigestUtils;
import net.vallara.ads.load.PlacementConfig;
import net.vallara.common.utils.EncryptedJsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyCache {
    private static String appId = "";
    private static String goldenEyeId = "";
    private static String clientId = "";
    /**
     * Written only by cacheStrategy, under lock.
     */
    private static int strategyId;
    private static long strategyVersion;


    /**
     * Set once the strategy directory is known to exist; a failed mkdir leaves it false, so the
     * next call tries again.
     */
    private static boolean dirReady = false;
    private final static Object lock = new Object();
    /**
     * Lookups and writes through getCachedStrategy and cacheStrategy hold lock.
     */
    private static Map<String, Strategy> cache = new HashMap<String, Strategy>();

    public static String getAppId() {
        return appId;
    }

    /**
     * Lowercases the vendor name and appends a format name: 1 banner, 2 interstitial, 3 native, 4
     * splash, 5 rewardedvideo, anything else unknown. Vendor Abc with format 5 gives
     * abcrewardedvideo. Strategy compares these keys with lowercased detailed adType values. A
     * null vendor throws.
     */
    public static String buildCacheKey(String vendor, int adFormat) {
        vendor = vendor.toLowerCase();
        String key;
        switch (adFormat) {
            case 2:
                key = vendor + "interstitial";
                break;
            case 1:
                key = vendor + "banner";
                break;
            case 5:
                key = vendor + "rewardedvideo";
                break;
            case 4:
                key = vendor + "splash";
                break;
            case 3:
                key = vendor + "native";
                break;
            default:
                key = vendor + "unknown";
                break;
        }
        return key;
    }

    /**
     * @return the cached or stored strategy for the key, or null if there is no usable one
     */
    public static Strategy loadStrategy(Context context, String key) {
        if (key == null || key.length() == 0) {
            return null;
        }

        // The map takes priority over the file, so a strategy cached earlier is returned even if
        // its file has changed since.
        if (cache != null && cache.size() > 0) {
            Strategy ret = StrategyCache.getCachedStrategy(key);
            if (ret != null) {
                return ret;
            }
        }

        File file = getStrategyFile(context, key);

        String contentStr = null;

        if (file.isFile() && file.exists()) {
            byte[] data = FileUtils.readFile(file, false);
            // The bytes are decoded with the platform default charset.
            if (data != null)
                contentStr = new String(data);
        }

        if (contentStr == null) {
            return null;
        }

        try {
            JSONObject data = new JSONObject(contentStr);
            // These keys mirror the ones saveStrategy writes; missing numbers read as zero and
            // missing arrays as null.
            long detailedTs = data.optLong("detailedwaterfall_ts", 0);
            long strategyTs = data.optLong("strategy_ts");
            int strategyId = data.optInt("strategy_id", 0);
            JSONArray conciseWaterfall = data.optJSONArray("concise_waterfall");
            JSONArray detailedWaterfall = data.optJSONArray("detailed_waterfall");
            JSONArray content = data.optJSONArray("content");
            boolean isServerBidding = data.optBoolean("strategy_serverbidding_flag");

            // The constructor already runs the merge, so readiness is known before the check
            // below.
            Strategy strategy = new Strategy(strategyId,
                    strategyTs,
                    conciseWaterfall,
                    detailedTs,
                    detailedWaterfall,
                    content);

            strategy.setServerBidding(isServerBidding);

            // A server-bidding strategy is kept even when it is not usable; any other unusable one
            // is cleared and null is returned.
            if (strategy.isUsable() || isServerBidding) {
                StrategyCache.cacheStrategy(key, strategy);
                return strategy;
            }
            strategy.clear();
        } catch (Exception e) {
            // Malformed JSON lands here and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    public static Strategy getCachedStrategy(String key) {
        if (key != null && key.length() > 0) {
            synchronized (lock) {
                return cache.get(key);
            }
        }
        return null;
    }

    /**
     * Starts from the config's own ad result with fromStrategy false. Only when a ready strategy,
     * given or loaded by placement name, parses without error is that result replaced by a new one
     * built from a waterfall object holding the content. Any failure returns the default.
     */
    public static PlacementConfig.AdResult applyStrategy(Context context, PlacementConfig placementConfig, Strategy strategy) {
        if (placementConfig == null) {
            return null;
        }

        PlacementConfig.AdResult result = placementConfig.getAdResult();
        // The flag is reset on the config's own result object, so it changes even when no strategy
        // applies.
        result.fromStrategy = false;

        if (strategy == null) {
            strategy = StrategyCache.loadStrategy(context, placementConfig.getPlacementName());
        }

        if (strategy != null && strategy.isReady()) {
            JSONObject content = new JSONObject();

            try {
                content.put("waterfall", strategy.getContent());
                // Content goes through a string and UTF-8 bytes because the parser takes a stream
                // and returns a map.
                Map<String, Object> map = EncryptedJsonParser.parse(new ByteArrayInputStream(content.toString().getBytes(StandardCharsets.UTF_8)));
                result = new PlacementConfig.AdResult(map, placementConfig.getPlacementName(), placementConfig.getAdType());
                result.fromStrategy = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * strategy must not be null. The gate matches cacheStrategy. Empty arrays and content that is
     * not ready are left out of the file, and loadStrategy then reads them as null.
     */
    public static void saveStrategy(Context context, String key, Strategy strategy) {
        int strategyId = strategy.getStrategyId();

        //strategyId 为 0 表明不需要保存
        if (strategyId == 0 || (!strategy.isUsable() && !strategy.isServerBidding())) {
            return;
        }

        JSONObject json = new JSONObject();

        // Exceptions while building or writing the JSON are printed and otherwise ignored.
        try {
            json.put("strategy_id", strategyId);
            json.put("strategy_ts", strategy.getStrategyTs());

            JSONArray conciseWaterfall = strategy.getConciseWaterfall();
            if (conciseWaterfall != null && conciseWaterfall.length() > 0) {
                json.put("concise_waterfall", conciseWaterfall);
            }

            json.put("detailedwaterfall_ts", strategy.getDetailedTs());
            JSONArray detailedWaterfall = strategy.getDetailedWaterfall();
            if (detailedWaterfall != null && detailedWaterfall.length() > 0) {
                json.put("detailed_waterfall", detailedWaterfall);
            }

            json.put("strategy_serverbidding_flag", strategy.isServerBidding());

            JSONArray content = strategy.getContent();
            if (content != null && content.length() > 0) {
                json.put("content", content);
            }
            FileUtils.writeFile(getStrategyFile(context, key), json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(String id, String geId, String clientId) {
        appId = id;
        goldenEyeId = geId;
        StrategyCache.clientId = clientId;
    }


    /**
     * Stores only strategies with a nonzero id that are usable or server bidding, and ignores
     * empty keys; a later call replaces the entry for the same key.
     */
    public static void cacheStrategy(String key, Strategy strategy) {
        if (strategy.getStrategyId() != 0 && (strategy.isUsable() || strategy.isServerBidding())) {
            if (key != null && key.length() > 0) {
                synchronized (lock) {
                    cache.put(key, strategy);
                    strategyId = strategy.getStrategyId();
                    strategyVersion = strategy.getStrategyTs();
                }
            }
        }
    }

    /**
     * Path is the files directory, then adserverstrategy, then the MD5 hex of the key, so any key
     * string gives a flat file name.
     */
    private static File getStrategyFile(Context context, String key) {
        String path = context.getFilesDir().getPath() + "/adserverstrategy/";
        // Collapses doubled slashes, such as when the files directory path already ends in a
        // slash.
        path = path.replaceAll("/+", "/");

        if (!dirReady) {
            File dir = new File(path);
            if (!dir.exists()) {
                // mkdir creates only the last directory level, and its result decides dirReady.
                dirReady = dir.mkdir();
            } else {
                dirReady = true;//dir已经存在，所以是ready的。
            }
        }

        String md5FileName = SystemDigestUtils.md5Hex(key);

        path = path + md5FileName;
        File file = new File(path);
        return file;
    }


    public static String getGoldenEyeId() {
        return goldenEyeId;
    }

    /**
     * The id and timestamp of the strategy cached last, for the event log.
     */
    public static int getStrategyId() {
        return strategyId;
    }

    public static long getStrategyVersion() {
        return strategyVersion;
    }

    public static String getClientId() {
        return clientId;
    }
}
