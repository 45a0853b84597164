/*
 * Counts app launches and remembers the first, previous and current launch details in a private
 * preferences file, each stored as a JSON string. recordLaunch first copies both records once from
 * an older preferences file and then loads them. If only one record exists, it is copied into the
 * other. The current record is built from app and OS version info. Its launch id is one more than
 * the stored last id, or 1 on a fresh install, and it replaces the stored last record. The static
 * fields are filled only once recordLaunch runs.
 */
package net.vallara.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.info.AppInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchInfoManager {
    /**
     * Set only through setChannel and kept in memory only, so each process starts with an empty
     * channel.
     */
    private static String channel = "";
    /**
     * Null until recordLaunch runs, which is how initIfNeeded knows to run it.
     */
    private static LaunchInfo currentInfo;
    private static LaunchInfo firstInfo;
    /**
     * After recordLaunch this holds the record stored before this launch, except on a first
     * launch, where it is the current record.
     */
    private static LaunchInfo lastInfo;

    public static String getChannel() {
        return channel;
    }

    public static void initIfNeeded(Application application) {
        // Calling recordLaunch again directly would count another launch, since each call adds one
        // to the stored id.
        if (currentInfo == null) {
            recordLaunch(application);
        }
    }

    public static void setChannel(String channelName) {
        channel = channelName;
    }

    public static LaunchInfo getCurrentInfo() {
        return currentInfo;
    }

    public static void recordLaunch(Application application) {
        final String prefix = HSApplication.getPreferencePrefix();
        final SharedPreferences preferences = application.getSharedPreferences(prefix + "_launch_info", Context.MODE_PRIVATE);

        // one-time migration of the launch info from the old preferences file
        final File file = new File(application.getFilesDir() + "launchinfoupdateflag");
        // The flag file's absence triggers the copy, and the file is created afterward so later
        // calls skip it.
        if (!file.exists()) {
            SharedPreferences oldPreferences = application.getSharedPreferences(prefix + "_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = application.getSharedPreferences(prefix + "_launch_info", Context.MODE_PRIVATE).edit();

            // A missing old value is null, and putString with null removes that key from the new
            // file.
            editor.putString("hs.app.application.first_launch_info", oldPreferences.getString("hs.app.application.first_launch_info", null));
            editor.putString("hs.app.application.last_launch_info", oldPreferences.getString("hs.app.application.last_launch_info", null));

            // commit writes synchronously, so the copied values are in place before they are read
            // below.
            editor.commit();

            try {
                file.createNewFile();
            } catch (Exception e) {
                // no-op
            }
        }

        firstInfo = LaunchInfo.fromJson(preferences.getString("hs.app.application.first_launch_info", null));
        lastInfo = LaunchInfo.fromJson(preferences.getString("hs.app.application.last_launch_info", null));

        SharedPreferences.Editor editor = preferences.edit();

        // A record that exists alone is copied to the other, e.g. a last record with id 5 and no
        // first record makes the first record that same id-5 record.
        if (firstInfo == null && lastInfo != null) {
            firstInfo = lastInfo;
            editor.putString("hs.app.application.first_launch_info", firstInfo.toString());
        } else if (firstInfo != null && lastInfo == null) {
            lastInfo = firstInfo;
            editor.putString("hs.app.application.last_launch_info", lastInfo.toString());
        }

        // The current record always takes the running app's version code, version name and OS
        // version; only its launchId depends on the stored history.
        currentInfo = new LaunchInfo();
        currentInfo.versionCode = AppInfo.getVersionCode(application);
        currentInfo.versionName = AppInfo.getVersionName(application);
        currentInfo.osVersion = AppInfo.getOsVersion();

        // After the step above, the two records are either both null or both set, so one of these
        // branches always assigns launchId.
        if (firstInfo == null && lastInfo == null) {
            currentInfo.launchId = 1;
            editor.putString("hs.app.application.last_launch_info", currentInfo.toString());

            firstInfo = currentInfo;
            editor.putString("hs.app.application.first_launch_info", firstInfo.toString());

            lastInfo = currentInfo;
        } else if (firstInfo != null && lastInfo != null) {
            // E.g. a stored last id of 7 gives this launch id 8, while firstInfo and lastInfo in
            // memory keep the stored records.
            currentInfo.launchId = lastInfo.launchId + 1;
            editor.putString("hs.app.application.last_launch_info", currentInfo.toString());
        }

        // apply writes in the background but updates the in-memory preferences at once, so a later
        // recordLaunch in the same process sees the new last record.
        editor.apply();
    }

    public static LaunchInfo getFirstInfo() {
        return firstInfo;
    }

    public static LaunchInfo getLastInfo() {
        return lastInfo;
    }

    public static class LaunchInfo {
        /**
         * These names are the JSON keys for both fromJson and toString, so renaming them stops
         * stored records from being read.
         */
        static private String launchIdKey = "launchId";
        static private String versionCodeKey = "appVersionCode";
        static private String versionNameKey = "appVersion";
        static private String osVersionKey = "osVersion";

        public int launchId;
        public int versionCode;
        public String versionName;
        public String osVersion;

        @Nullable
        static LaunchInfo fromJson(String launchInfoString) {
            // Empty or missing text gives null, which recordLaunch treats as no record.
            if (TextUtils.isEmpty(launchInfoString)) {
                return null;
            }

            try {
                JSONObject json = new JSONObject(launchInfoString);
                LaunchInfo info = new LaunchInfo();

                info.launchId = json.getInt(launchIdKey);
                // Only the version code is optional and defaults to -1; a missing id, version name
                // or OS version throws and makes the whole record null.
                info.versionCode = json.optInt(versionCodeKey, -1);
                info.versionName = json.getString(versionNameKey);
                info.osVersion = json.getString(osVersionKey);

                return info;
            } catch (JSONException e) {
                return null;
            }
        }

        @NonNull
        @Override
        public String toString() {
            // If serializing fails the result stays empty, and fromJson reads an empty string back
            // as null.
            String result = "";
            try {
                JSONObject object = new JSONObject();

                object.put(launchIdKey, launchId);
                object.put(versionCodeKey, versionCode);
                object.put(versionNameKey, versionName);
                object.put(osVersionKey, osVersion);

                result = object.toString();
            } catch (JSONException e) {
                // no-op
            }

            return result;
        }
    }
}
