package net.vallara.ads.common.device;

/**
 * The ad SDK's own version, sent with its requests and events. The code is a whole number.
 */
public class AdSdkInfo {

    private static final String VERSION_NAME = "1.0.0";
    private static final String VERSION_CODE = "1";

    private AdSdkInfo() {
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static String getVersionCode() {
        return VERSION_CODE;
    }
}
