/*
 * Stores privacy consent in the "optimizer_privacy" preferences and holds one startup callback to
 * run on grant. A user needs consent only after a first launch has flagged them as fresh; a
 * never-flagged user counts as granted.
 */
package com.tormerio.app.privacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.tormerio.app.info.AppInfo;
import com.tormerio.app.framework.HSApplication;

public class PrivacyConsent {

    private static final String PREF_KEY_PRIVACY_GRANTED = "PREF_KEY_PRIVACY_GRANTED";
    private static final String PREF_KEY_FRESH_USER = "PREF_KEY_FRESH_USER";

    private static Runnable pendingCallback;

    public static void setPendingCallback(Runnable callback) {
        pendingCallback = callback;
    }

    public static boolean isPrivacyGranted() {
        markFreshUser();
        // markFreshUser runs first so a first launch is flagged before the check; a first launch
        // without grant gives !true || false = false.
        return !isFreshUser() || getPrivacyPrefs().getBoolean(PREF_KEY_PRIVACY_GRANTED, false);
    }

    @SuppressLint("ApplySharedPref")
    private static void markFreshUser() {
        if (AppInfo.isFirstLaunch()) {
            getPrivacyPrefs().edit().putBoolean(PREF_KEY_FRESH_USER, true).commit();
        }
    }

    private static boolean isFreshUser() {
        return getPrivacyPrefs().getBoolean(PREF_KEY_FRESH_USER, false);
    }

    /**
     * Remembers the consent and runs the startup that waited for it.
     */
    @SuppressLint("ApplySharedPref")
    public static void grantPrivacy() {
        // commit writes synchronously, so the flag is stored before the callback runs.
        getPrivacyPrefs().edit().putBoolean(PREF_KEY_PRIVACY_GRANTED, true).commit();
        Runnable callback = pendingCallback;
        // Cleared before running, so a second grant does not rerun the startup.
        pendingCallback = null;
        if (callback != null) {
            callback.run();
        }
    }

    private static SharedPreferences getPrivacyPrefs() {
        return HSApplication.getContext().getSharedPreferences("optimizer_privacy", Context.MODE_PRIVATE);
    }
}
