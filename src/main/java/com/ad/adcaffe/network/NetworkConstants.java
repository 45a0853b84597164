package com.ad.adcaffe.network;

/**
 * Mutable statics shared by the whole process.
 */
public class NetworkConstants {
    public static String offlineRequestUrl = "http://search.adnetwork.example/offlinead/v2/request";
    public static String offlineEventUrl = "http://search.adnetwork.example/offline/event/v1/showreq";
    public static String bugReportUrl = "http://monitor.adnetwork.example/bugtracer/bug/record";
    public static String morpheusUrl = "http://morpheus.adnetwork.example/sapi/";

    public static String emptyString = "";
    public static String logTag = "AdSdk";
    public static int counter = 0;

    /**
     * 5 s. This is separate from the 10000 ms read timeout in TrackHttpClient.
     */
    public static int timeoutMillis = 5000;

}
