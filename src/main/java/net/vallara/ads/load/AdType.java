package net.vallara.ads.load;

/**
 * The ad formats, each with its name (also the word that ends a vendor key, as in
 * "gdtinterstitial") and the section of the ad config that holds its placements.
 */
public enum AdType {
    EXPRESS("banner", "expressAds"),
    INTERSTITIAL("interstitial", "interstitialAds"),
    NATIVE("native", "nativeAds"),
    SPLASH("splash", "splashAds"),
    REWARDED_VIDEO("rewardedvideo", "rewardedVideoAds");

    private final String name;
    private final String configKey;

    AdType(String name, String configKey) {
        this.name = name;
        this.configKey = configKey;
    }

    public String getName() {
        return name;
    }

    public String getConfigKey() {
        return configKey;
    }

    /**
     * The format whose name the given one is, ignoring case; null for none.
     */
    public static AdType fromName(String name) {
        for (AdType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
