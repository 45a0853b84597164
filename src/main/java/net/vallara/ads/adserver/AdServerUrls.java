package net.vallara.ads.adserver;

/**
 * The endpoints are public mutable statics, so any code can change them at runtime. The system
 * property net.vallara.ads.server, when set, replaces their hosts (the test runs point it at loopback).
 */
public class AdServerUrls {
    public static String waterfallUrl = System.getProperty("net.vallara.ads.server", "https://strategy.example") + "/adsconfig/v1/waterfall";
    public static String sapiUrl = System.getProperty("net.vallara.ads.server", "https://cube.example") + "/sapi";
}
