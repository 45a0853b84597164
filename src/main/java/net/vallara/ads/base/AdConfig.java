package net.vallara.ads.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.ads.load.AdType;

/**
 * One vendor entry of a placement's waterfall: the vendor key ("adType", a vendor name followed by
 * its format word, as "gdtinterstitial"), the vendor's placement ids ("id"), its eCPM and weight
 * by country ("ecpm" and "cpmInfo", {"others": value} as the default) and its other settings.
 */
public class AdConfig {
    private static final long DEFAULT_EXPIRE_TIME = 30 * 60 * 1000;

    private final Map<String, Object> config;
    private final AdType adType;
    private final String placementName;
    private String networkPlacementId;
    private float networkEcpm = -1;

    public AdConfig(Map<String, Object> config, AdType adType, String placementName) {
        this.config = config == null ? new HashMap<String, Object>() : config;
        this.adType = adType;
        this.placementName = placementName;
    }

    /**
     * The config of a bid the ad server has won: one vendor placement at the bid's price.
     * Bidding is on: the vendor's adapter takes the bid (AdLoader.startBidding) before it loads.
     */
    public static AdConfig create(String vendorKey, String placementName, float price, AdType adType, String vendorPlacementId) {
        Map<String, Object> config = new HashMap<>();
        config.put("adType", vendorKey);
        List<String> ids = new ArrayList<>();
        ids.add(vendorPlacementId);
        config.put("id", ids);
        Map<String, Object> ecpm = new HashMap<>();
        ecpm.put("others", price);
        config.put("ecpm", ecpm);
        config.put("cpmInfo", ecpm);
        config.put("bidding", true);
        return new AdConfig(config, adType, placementName);
    }

    /**
     * The vendor key, as "gdtinterstitial".
     */
    public String getName() {
        return ConfigUtils.getString(config, "", "adType").toLowerCase(Locale.ENGLISH);
    }

    /**
     * The vendor key in capitals, as the event logs name vendors ("GDTINTERSTITIAL").
     */
    public String getVendorName() {
        return getName().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Sets the vendor key (getName), as an adapter does when the ad it loaded is of another kind.
     */
    public void setVendorName(String vendorKey) {
        config.put("adType", vendorKey);
    }

    public AdType getAdType() {
        return adType;
    }

    public String getAdFormatName() {
        return adType == null ? "" : adType.getName();
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getPlacementKey() {
        return placementName;
    }

    public String[] getPlacementIds() {
        Object ids = config.get("id");
        if (ids instanceof List) {
            List<?> list = (List<?>) ids;
            String[] result = new String[list.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = String.valueOf(list.get(i));
            }
            return result;
        }
        return ids == null ? new String[]{""} : new String[]{String.valueOf(ids)};
    }

    public String getVendorPlacementId() {
        if (networkPlacementId != null) {
            return networkPlacementId;
        }
        String[] ids = getPlacementIds();
        return ids.length > 0 ? ids[0] : "";
    }

    public String getAdId() {
        return getVendorPlacementId();
    }

    public String getCodeId() {
        return ConfigUtils.getString(config, getVendorPlacementId(), "codeId");
    }

    public String getSlotName() {
        return ConfigUtils.getString(config, "", "slotName");
    }

    public float getEcpm() {
        return networkEcpm >= 0 ? networkEcpm : byCountry("ecpm", -1f);
    }

    /**
     * The placement of the ad network that a mediation vendor filled the ad from; it stands for
     * the vendor's placement id from then on (event log, getVendorPlacementId).
     */
    public void setNetworkPlacementId(String networkPlacementId) {
        this.networkPlacementId = networkPlacementId;
    }

    /**
     * The eCPM a mediation vendor reported for its ad; it stands for the config's eCPM from then on.
     */
    public void setNetworkEcpm(float networkEcpm) {
        this.networkEcpm = networkEcpm;
    }

    public float getCpmInfo() {
        return byCountry("cpmInfo", 0f);
    }

    public boolean isBiddingEnabled() {
        return ConfigUtils.getBoolean(config, false, "bidding");
    }

    /**
     * How long a loaded ad stays usable, in ms.
     */
    public long getExpireTime() {
        Object value = config.get("expireTime");
        return value instanceof Number ? ((Number) value).longValue() : DEFAULT_EXPIRE_TIME;
    }

    /**
     * How long one load may take, in ms.
     */
    public int getLoadTimeout() {
        return ConfigUtils.optInteger(config, 10000, "timeout");
    }

    /**
     * A vendor's defaults for its ads, where the config sets none: how long one stays usable (s),
     * how many the pool keeps, how many one request asks for.
     */
    public void setCacheParams(int expireSeconds, int cacheSize, int loadCount) {
        if (!config.containsKey("expireTime")) {
            config.put("expireTime", expireSeconds * 1000L);
        }
        if (!config.containsKey("loadCount")) {
            config.put("loadCount", loadCount);
        }
    }

    /**
     * How many ads one request asks the vendor for.
     */
    public int getLoadCount() {
        return ConfigUtils.optInteger(config, 1, "loadCount");
    }

    /**
     * What the device must meet for this vendor to load ("requirements"); null for nothing.
     */
    public Map<String, Object> getRequirements() {
        return ConfigUtils.getSection(config, "requirements");
    }

    public AdSize getAdSize() {
        Map<String, Object> size = ConfigUtils.getSection(config, "adSize");
        return size == null ? null : new AdSize(ConfigUtils.optInteger(size, 0, "width"), ConfigUtils.optInteger(size, 0, "height"));
    }

    public AdInfo getAdInfo() {
        return new AdInfo(getVendorName());
    }

    /**
     * The vendor entry as the config gives it.
     */
    public Map<String, Object> getVendorConfig() {
        return config;
    }

    /**
     * The value for this device's country, else the "others" value (a number, or an object of
     * numbers by country), else the default.
     */
    private float byCountry(String key, float defaultValue) {
        Object value = config.get(key);
        if (value instanceof Map) {
            Map<?, ?> byCountry = (Map<?, ?>) value;
            value = byCountry.get(Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH));
            if (value == null) {
                value = byCountry.get("others");
            }
        }
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    public static class AdSize {
        private final int width;
        private final int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class AdInfo {
        private final String source;

        AdInfo(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }
    }
}
