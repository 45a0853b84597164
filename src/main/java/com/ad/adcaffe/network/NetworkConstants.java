/*
 * Holds shared endpoint URLs, a log tag, a counter and a request timeout as mutable statics. Each
 * URL is joined once, when the class initializes, so setting the property afterwards leaves these
 * strings unchanged.
 */
package com.ad.adcaffe.network;

public class NetworkConstants {
    /**
     * The system property net.vallara.ads.server, when set, replaces the hosts below.
     */
    public static String offlineRequestUrl = System.getProperty("net.vallara.ads.server", "http://search.adnetwork.example") + "/offlinead/v2/request";
    public static String offlineEventUrl = System.getProperty("net.vallara.ads.server", "http://search.adnetwork.example") + "/offline/event/v1/showreq";
    public static String bugReportUrl = System.getProperty("net.vallara.ads.server", "http://monitor.adnetwork.example") + "/bugtracer/bug/record";
    public static String morpheusUrl = System.getProperty("net.vallara.ads.server", "http://morpheus.adnetwork.example") + "/sapi/";

    public static String emptyString = "";
    public static String logTag = "AdSdk";
    public static int counter = 0;

    /**
     * RedirectHandler waits twice this, 10000 ms, before giving up on redirects.
     */
    public static int timeoutMillis = 5000;

}
