package net.vallara.ads.lifecycle;

/**
 * Which activities a native ad follows (resumed/destroyed with): the app's own screens, not the
 * activities the ad networks' SDKs open themselves (landing pages, video players).
 */
public class ActivityFilter {
    private static final ActivityFilter INSTANCE = new ActivityFilter();
    private static final String[] AD_SDK_PACKAGES = {"com.qq.e.", "com.kwad.", "com.bytedance.", "com.baidu.mobads.", "com.ad.adcaffe."};

    public static ActivityFilter getInstance() {
        return INSTANCE;
    }

    public boolean matches(String activityClassName) {
        for (String sdkPackage : AD_SDK_PACKAGES) {
            if (activityClassName.startsWith(sdkPackage)) {
                return false;
            }
        }
        return true;
    }
}
