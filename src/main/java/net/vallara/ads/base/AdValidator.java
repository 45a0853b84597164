package net.vallara.ads.base;

import android.content.Context;
import android.os.Build;

import java.util.Map;

import net.vallara.ads.common.device.ConfigUtils;

/**
 * Checks a vendor config's requirements (AdConfig.getRequirements) against the device: the
 * lowest Android API level it loads on ("minSdkVersion").
 */
public class AdValidator {

    public static boolean isValid(Context context, Map<String, Object> requirements) {
        return requirements == null || Build.VERSION.SDK_INT >= ConfigUtils.optInteger(requirements, 0, "minSdkVersion");
    }
}
