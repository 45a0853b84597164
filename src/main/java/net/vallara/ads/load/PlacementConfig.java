package net.vallara.ads.load;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AdConfig;
import net.vallara.ads.common.device.ConfigUtils;

/**
 * One placement's section of the ad config: its waterfall (groups of vendors), how its pool is
 * preloaded and refilled, and the ad server's strategy settings.
 */
public class PlacementConfig {

    public enum Trigger {
        SESSION, APP, INITIATIVE
    }

    private final String name;
    private final AdType adType;
    private final Map<String, Object> config;
    private final PreloadConfig preloadConfig;

    private PlacementConfig(AdType adType, String name, Map<String, Object> config) {
        this.adType = adType;
        this.name = name;
        this.config = config;
        Map<String, Object> preload = ConfigUtils.getSection(config, "preload");
        preloadConfig = preload == null ? null : new PreloadConfig(preload);
    }

    /**
     * Null when the placement has no config section.
     */
    public static PlacementConfig create(String adTypeName, String placementName, Map<String, Object> config) {
        if (config == null) {
            return null;
        }
        return new PlacementConfig(AdType.fromName(adTypeName), placementName, config);
    }

    public String getName() {
        return name;
    }

    public String getPlacementName() {
        return name;
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * The placement's key at the ad server; the placement name when the config names none.
     */
    public String getPlacementId() {
        return ConfigUtils.getString(config, name, "placementId");
    }

    public String getPlacementKey() {
        return name;
    }

    public String getSlotName() {
        return ConfigUtils.getString(config, "", "slotName");
    }

    /**
     * The kind of placement the event log is told; 0 for an ad placement of the app.
     */
    public int getType() {
        return ConfigUtils.optInteger(config, 0, "type");
    }

    public String getKeyName() {
        return ConfigUtils.getString(config, name, "keyName");
    }

    public String getAdServerKey() {
        return ConfigUtils.getString(config, "", "adServerKey");
    }

    public String getDefaultStrategyId() {
        return ConfigUtils.getString(config, "0", "defaultStrategyId");
    }

    /**
     * The strategy fetch timeout in ms; -1 when not set.
     */
    public int getStrategyTimeout() {
        return ConfigUtils.optInteger(config, -1, "strategyTimeout");
    }

    public float getRatio() {
        Object ratio = config.get("ratio");
        return ratio instanceof Number ? ((Number) ratio).floatValue() : 1f;
    }

    public AdConfig getAdConfig() {
        return new AdConfig(config, adType, name);
    }

    public PreloadConfig getPreloadConfig() {
        return preloadConfig;
    }

    public boolean isPreloadEnabled() {
        return preloadConfig != null;
    }

    public LoadConfig getLoadConfig() {
        return new LoadConfig(ConfigUtils.getSection(config, "load"));
    }

    public LoadConfig getPreemptionConfig() {
        return new LoadConfig(ConfigUtils.getSection(config, "preemption"));
    }

    public MediaConfig getMediaConfig() {
        return new MediaConfig(ConfigUtils.getSection(config, "media"));
    }

    public boolean isWifiOnly() {
        return ConfigUtils.getBoolean(config, false, "wifiOnly");
    }

    public boolean isPoolCountIgnored() {
        return ConfigUtils.getBoolean(config, false, "ignorePoolCount");
    }

    public boolean isPoolDedupeEnabled() {
        return ConfigUtils.getBoolean(config, true, "poolDedupe");
    }

    public boolean isFetchDedupeEnabled() {
        return ConfigUtils.getBoolean(config, true, "fetchDedupe");
    }

    public boolean isFilterInstalled() {
        return ConfigUtils.getBoolean(config, false, "filterInstalled");
    }

    public boolean isCpmPreloadEnabled() {
        return ConfigUtils.getBoolean(config, false, "cpmPreload");
    }

    public boolean needsScreenEvents() {
        return preloadConfig != null && preloadConfig.getTrigger() != Trigger.SESSION;
    }

    public boolean needsSessionEvents() {
        return preloadConfig != null && preloadConfig.getTrigger() == Trigger.SESSION;
    }

    /**
     * The placement's own waterfall, as the config gives it.
     */
    public AdResult getAdResult() {
        return new AdResult(config, name, adType);
    }

    public static class PreloadConfig {
        private final int count;
        private final Trigger trigger;

        PreloadConfig(Map<String, Object> preload) {
            count = ConfigUtils.optInteger(preload, 1, "count");
            trigger = Trigger.valueOf(ConfigUtils.getString(preload, "app", "trigger").toUpperCase());
        }

        public int getCount() {
            return count;
        }

        public Trigger getTrigger() {
            return trigger;
        }
    }

    /**
     * Whether a strategy runs at all.
     */
    public static class LoadConfig {
        private final Map<String, Object> config;

        LoadConfig(Map<String, Object> config) {
            this.config = config;
        }

        public boolean isEnabled() {
            return ConfigUtils.getBoolean(config, false, "enabled");
        }
    }

    public static class MediaConfig {
        private final Map<String, Object> config;

        MediaConfig(Map<String, Object> config) {
            this.config = config;
        }

        public boolean isPreloadIcon() {
            return ConfigUtils.getBoolean(config, false, "preloadIcon");
        }

        public boolean isPreloadImage() {
            return ConfigUtils.getBoolean(config, false, "preloadImage");
        }
    }

    /**
     * One tier of the waterfall: its vendors in order, how many load at once, and its timeout.
     */
    public static class AdGroup {
        private final List<AdConfig> vendors = new ArrayList<>();
        private final int parallelCount;
        private final int timeout;

        AdGroup(Map<String, Object> group, String placementName, AdType adType) {
            parallelCount = Math.max(1, ConfigUtils.optInteger(group, 1, "parallelCount"));
            timeout = ConfigUtils.optInteger(group, 0, "timeout");
            Object list = group.get("vendorIds");
            if (list instanceof List) {
                for (Object vendor : (List<?>) list) {
                    if (vendor instanceof Map) {
                        vendors.add(new AdConfig((Map<String, Object>) vendor, adType, placementName));
                    }
                }
            }
        }

        public List<AdConfig> getVendors() {
            return vendors;
        }

        public int getParallelCount() {
            return parallelCount;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    /**
     * The groups of a waterfall ("waterfall" in the given map), plus single configs added later
     * (a server bid). Groups keep the order of the config.
     */
    public static class AdResult {
        public boolean fromStrategy;
        public boolean strategyApplied;
        private final List<AdGroup> groups = new ArrayList<>();
        private final List<AdConfig> added = new ArrayList<>();
        private boolean updated;

        public AdResult(Map<String, Object> map, String placementName, AdType adType) {
            Object waterfall = map == null ? null : map.get("waterfall");
            if (waterfall instanceof List) {
                for (Object group : (List<?>) waterfall) {
                    if (group instanceof Map) {
                        groups.add(new AdGroup((Map<String, Object>) group, placementName, adType));
                    }
                }
            }
        }

        public List<AdGroup> getGroups() {
            return groups;
        }

        /**
         * Every vendor config of the groups, in order, then the added ones.
         */
        public List<AdConfig> getConfigs() {
            List<AdConfig> configs = new ArrayList<>();
            for (AdGroup group : groups) {
                configs.addAll(group.getVendors());
            }
            configs.addAll(added);
            return Collections.unmodifiableList(configs);
        }

        public void add(AdConfig config) {
            added.add(config);
            updated = true;
        }

        public boolean isUpdated() {
            return updated;
        }

        /**
         * Drops the configs added to the last result, so a new bid starts from the waterfall.
         */
        public void refresh() {
            added.clear();
            updated = false;
            strategyApplied = fromStrategy;
        }
    }
}
