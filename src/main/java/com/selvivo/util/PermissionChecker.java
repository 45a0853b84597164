/*
 * Checks one runtime permission against the application context, and answers true only when the
 * platform reports it as granted.
 */
package com.selvivo.util;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.tormerio.app.framework.HSApplication;

public class PermissionChecker {

    private static final String TAG = "g";

    public static boolean isPermissionGranted(String permission) {
        if (!TextUtils.isEmpty(permission)) {
            try {
                return ContextCompat.checkSelfPermission(HSApplication.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
            } catch (RuntimeException ignored) {
            }
        }

        // Reached for a null or empty name and after a RuntimeException from the check, so both
        // count as not granted.
        return false;
    }
}
