package com.tormerio.app.privacy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.tormerio.app.info.AppInfo;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.appframework.R;

public class PrivacyConsent {

    private static final String PREF_KEY_PRIVACY_GRANTED = "PREF_KEY_PRIVACY_GRANTED";
    private static final String PREF_KEY_FRESH_USER = "PREF_KEY_FRESH_USER";

    private static Runnable pendingCallback;

    public static void setPendingCallback(Runnable callback) {
        pendingCallback = callback;
    }

    public static boolean isPrivacyGranted() {
        // Users not marked fresh always count as granted. A fresh user needs
        // PREF_KEY_PRIVACY_GRANTED stored as true.
        markFreshUser();
        return !isFreshUser() || getPrivacyPrefs().getBoolean(PREF_KEY_PRIVACY_GRANTED, false);
    }

    @SuppressLint("ApplySharedPref")
    private static void markFreshUser() {
        if (AppInfo.isFirstLaunch()) {
            // commit writes synchronously, so isFreshUser reads the flag straight after. Nothing
            // here ever resets it to false.
            getPrivacyPrefs().edit().putBoolean(PREF_KEY_FRESH_USER, true).commit();
        }
    }

    private static boolean isFreshUser() {
        return getPrivacyPrefs().getBoolean(PREF_KEY_FRESH_USER, false);
    }

    /**
     * Shows the consent alert: agreeing grants privacy; "No" closes the alert and the activity.
     */
    public static AlertDialog showConsentAlert(final Activity activity) {
        View content = activity.getLayoutInflater().inflate(R.layout.gdpr_consent_alert, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.gdpr_alert_title)
                .setView(content)
                .setCancelable(false)
                .create();
        content.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                grantPrivacy();
            }
        });
        content.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Remembers the consent and runs the startup that waited for it.
     */
    @SuppressLint("ApplySharedPref")
    public static void grantPrivacy() {
        getPrivacyPrefs().edit().putBoolean(PREF_KEY_PRIVACY_GRANTED, true).commit();
        Runnable callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.run();
        }
    }

    private static SharedPreferences getPrivacyPrefs() {
        return HSApplication.getContext().getSharedPreferences("optimizer_privacy", Context.MODE_PRIVATE);
    }
}
