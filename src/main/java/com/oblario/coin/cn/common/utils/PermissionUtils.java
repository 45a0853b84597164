package com.oblario.coin.cn.common.utils;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.selvivo.util.PermissionChecker;

/**
 * The runtime permissions the app asks for at login (those of the manifest).
 */
public final class PermissionUtils {

    public static final String[] allPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionUtils() {
    }

    public static boolean hasAllPermissions() {
        for (String permission : allPermissions) {
            if (!PermissionChecker.isPermissionGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * After a request: a permission still refused that the system no longer explains was refused
     * for good, so only the app's settings can grant it.
     */
    public static boolean hasPermanentlyDeniedPermission(Activity activity) {
        if (activity == null) {
            return false;
        }
        for (String permission : allPermissions) {
            if (!PermissionChecker.isPermissionGranted(permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
