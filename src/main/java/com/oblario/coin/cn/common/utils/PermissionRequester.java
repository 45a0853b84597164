package com.oblario.coin.cn.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.selvivo.util.PermissionChecker;
import com.selvivo.util.PermissionManager;
import com.tormerio.app.privacy.PrivacyConsent;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the app's permissions: at a splash screen's start, once the privacy agreement is
 * accepted, and through the app's settings screen for those refused for good.
 */
public final class PermissionRequester {

    private static final int REQUEST_CODE_STARTUP = 1000;

    private PermissionRequester() {
    }

    /**
     * Requests those of {@link PermissionUtils#allPermissions} not granted yet; nothing before
     * the privacy agreement.
     */
    public static void requestStartupPermissions(Activity activity) {
        if (!PrivacyConsent.isPrivacyGranted()) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PermissionUtils.allPermissions) {
            if (!PermissionChecker.isPermissionGranted(permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            PermissionManager.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_STARTUP);
        }
    }

    /**
     * Opens the app's details page in the system settings; the activity gets requestCode back in
     * onActivityResult.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
