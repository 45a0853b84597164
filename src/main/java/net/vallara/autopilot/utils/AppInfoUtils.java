/*
 * Reads this app's own package data from the platform PackageManager and compares dotted version
 * strings over a fixed number of leading parts. Version code and name come through a shared
 * package lookup, and one manifest meta-data string is read separately. Lookup failures turn into
 * -1 or an empty string instead of exceptions.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * App info
 */
public class AppInfoUtils {

    /**
     * Returns -1 both when the context is null and when the package lookup fails, so callers
     * cannot tell the two cases apart.
     */
    public static int getVersionCode(Context context) {
        if (context == null) {
            return -1;
        }

        final PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return -1;
        } else {
            return packageInfo.versionCode;
        }
    }

    public static int compareVersionPrefix(String version1, String version2, int prefixVersionNumber) {
        if (TextUtils.isEmpty(version1) && TextUtils.isEmpty(version2)) {
            return 0;
        }

        if (TextUtils.isEmpty(version1)) {
            return -1;
        }

        if (TextUtils.isEmpty(version2)) {
            return 1;
        }

        String[] versionParts1 = version1.split("\\.");
        String[] versionParts2 = version2.split("\\.");
        for (int i = 0; i < prefixVersionNumber; i++) {
            if (i < versionParts1.length && i < versionParts2.length) {
                if (Integer.parseInt(versionParts1[i]) < Integer.parseInt(versionParts2[i])) {
                    return -1;
                } else if (Integer.parseInt(versionParts1[i]) > Integer.parseInt(versionParts2[i])) {
                    return 1;
                }
            } else if (i < versionParts1.length) {
                if (Integer.parseInt(versionParts1[i]) != 0) {
                    return 1;
                }
            } else if (i < versionParts2.length) {
                if (Integer.parseInt(versionParts2[i]) != 0) {
                    return -1;
                }
            }
        }
        return 0;
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }

        final PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return "";
        }

        String versionName = info.versionName;
        return versionName == null ? "" : versionName;
    }

    /**
     * The meta-data key comes from ServerConfig.getVersionKey(). A missing meta-data bundle raises
     * a NullPointerException that is caught and yields "", while a bundle lacking the key gives
     * Bundle.getString's null.
     */
    public static String getMetaDataString(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(ServerConfig.getVersionKey());
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Flag 0 asks for basic package info only. A null manager or any lookup failure returns null,
     * which both public getters map to their fallback values.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }

        try {
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

}
