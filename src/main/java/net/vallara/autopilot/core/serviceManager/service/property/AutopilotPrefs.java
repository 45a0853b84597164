/*
 * Reads two strings from the "PREFS_AUTO_PILOT" preferences file and returns an empty string for a
 * key that was never stored.
 */
package net.vallara.autopilot.core.serviceManager.service.property;

import android.content.Context;
import android.content.SharedPreferences;

class AutopilotPrefs {
    static String getInstallationUuid(Context context) {
        return getPrefs(context).getString("app.installation.uuid", "");
    }

    static String getUserId(Context context) {
        return getPrefs(context).getString("Prefs_key.Customer.UserId", "");
    }

    private static SharedPreferences getPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. DeviceInfoService opens this same file name directly for
        // its upgrade, segment and consent keys.
        return context.getSharedPreferences("PREFS_AUTO_PILOT", 0);
    }
}
