package net.vallara.autopilot.core.serviceManager.service.property.store;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Keeps the ap_uid in a preferences file of its own. A save is applied at once, outside any
 * StoreBuilder, so the uid can be read back before the builder commits.
 */
final class DeviceIdHelper {

    private static final String PREFS_NAME = "PREFS_AUTO_PILOT_DEVICE_IDS";
    private static final String KEY_AP_UID = "prefs_key_ap_uid";

    private DeviceIdHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static void saveApUid(@NonNull Context context, String apUid) {
        prefs(context).edit().putString(KEY_AP_UID, apUid).apply();
    }

    @NonNull
    static String readApUid(@NonNull Context context) {
        // Absent reads as "", like the other string keys of the store.
        return prefs(context).getString(KEY_AP_UID, "");
    }
}
