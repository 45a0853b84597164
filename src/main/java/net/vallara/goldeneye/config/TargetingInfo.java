package net.vallara.goldeneye.config;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the ad server targets by, sent with each strategy request: the user's days since install,
 * and where the install came from (media, channel, store, agency, custom mark, campaign and ad
 * set), as the app reports it.
 */
public class TargetingInfo {
    private static String media = "";
    private static String channel = "";
    private static String store = "";
    private static String agency = "";
    private static String custom = "";
    private static String campaign = "";

    public static synchronized void set(String media, String channel, String store, String agency, String custom, String campaignId, String adsetId) {
        TargetingInfo.media = media;
        TargetingInfo.channel = channel;
        TargetingInfo.store = store;
        TargetingInfo.agency = agency;
        TargetingInfo.custom = custom;
        TargetingInfo.campaign = campaignId + "_" + adsetId;
    }

    /**
     * Days since the app was installed; 0 when unknown.
     */
    public static int getUserInfo(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return (int) ((System.currentTimeMillis() - installed) / (24 * 60 * 60 * 1000L));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static synchronized String getAppInfo() {
        return media;
    }

    public static synchronized String getDeviceInfo() {
        return store;
    }

    public static synchronized String getSegmentInfo() {
        return campaign;
    }

    public static synchronized String getCustomInfo() {
        return channel;
    }

    public static synchronized String getExtraInfo() {
        return agency + "_" + custom;
    }
}
