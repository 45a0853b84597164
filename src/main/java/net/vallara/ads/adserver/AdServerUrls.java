package net.vallara.ads.adserver;

/**
 * The endpoints are public mutable statics, so any code can change them at runtime.
 */
public class AdServerUrls {
    public static String waterfallUrl = "https://strategy.example/adsconfig/v1/waterfall";
    public static String sapiUrl = "https://cube.example/sapi";
}
