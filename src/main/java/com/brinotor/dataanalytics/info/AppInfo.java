/*
 * Adds install-lifetime facts to an analytics event JSON: when the app was first launched, in
 * three formats, plus the version name and code. The three first-launch getters share one pattern.
 * On a launch the framework flags as first, they record the current moment in the inter-process
 * store. Otherwise they read the stored value and record the current moment only if nothing was
 * stored.
 */
package com.brinotor.dataanalytics.info;

import android.text.TextUtils;

import com.brinotor.dataanalytics.util.DateUtils;
import com.brinotor.dataanalytics.util.PrefsHolder;
import net.vallara.common.utils.Logger;
import com.tormerio.commons.c.PreferenceStore;

import org.json.JSONObject;

public class AppInfo {
    /**
     * Returns the first launch as a yyyyMMddHHmmss long built by DateUtils.
     */
    private long getFirstLaunchTime() {
        // Every call made while isFirstLaunch is true writes a fresh value, so calls within that
        // launch can return different times.
        if (com.tormerio.app.info.AppInfo.isFirstLaunch()) {
            PreferenceStore preference = PrefsHolder.getStore();
            long firstLaunchTime = DateUtils.getDateTimeLong();
            preference.putLongInterProcess("PREF_KEY_FIRST_LAUNCH_TIME", firstLaunchTime);
            return firstLaunchTime;
        }

        PreferenceStore preference = PrefsHolder.getStore();
        long firstLaunchTime = preference.getLongInterProcess("PREF_KEY_FIRST_LAUNCH_TIME", 0L);
        // Zero is the read default and means nothing was stored; saving the current time here
        // makes later calls return the same number.
        if (firstLaunchTime == 0L) {
            firstLaunchTime = DateUtils.getDateTimeLong();
            preference.putLongInterProcess("PREF_KEY_FIRST_LAUNCH_TIME", firstLaunchTime);
        }
        return firstLaunchTime;
    }

    private String getFirstLaunchTimestamp() {
        if (com.tormerio.app.info.AppInfo.isFirstLaunch()) {
            String timestamp = DateUtils.getUtcTimestamp();
            PrefsHolder.getStore().putStringInterProcess("PREF_KEY_FIRST_LAUNCH_TIMESTAMP", timestamp);
            return timestamp;
        }

        PreferenceStore preference = PrefsHolder.getStore();
        String firstLaunchTimestamp = preference.getStringInterProcess("PREF_KEY_FIRST_LAUNCH_TIMESTAMP", "");
        // An empty string is the read default, so a missing timestamp is created and saved once
        // and then reused.
        if (TextUtils.isEmpty(firstLaunchTimestamp)) {
            firstLaunchTimestamp = DateUtils.getUtcTimestamp();
            preference.putStringInterProcess("PREF_KEY_FIRST_LAUNCH_TIMESTAMP", firstLaunchTimestamp);
        }
        return firstLaunchTimestamp;
    }

    private int getFirstLaunchDate() {
        if (com.tormerio.app.info.AppInfo.isFirstLaunch()) {
            int date = DateUtils.getDateInt();
            PrefsHolder.getStore().putIntInterProcess("PREF_KEY_FIRST_LAUNCH_DATE", date);
            return date;
        }

        PreferenceStore preference = PrefsHolder.getStore();
        int firstLaunchDate = preference.getIntInterProcess("PREF_KEY_FIRST_LAUNCH_DATE", 0);
        // Zero means no stored date; the current yyyyMMdd date is saved so later calls agree.
        if (firstLaunchDate == 0) {
            firstLaunchDate = DateUtils.getDateInt();
            preference.putIntInterProcess("PREF_KEY_FIRST_LAUNCH_DATE", firstLaunchDate);
        }
        return firstLaunchDate;
    }

    /**
     * Any exception from a getter or put is logged and stops the remaining puts, so data keeps
     * only the keys written before the failure.
     */
    public void attach(JSONObject data) {
        try {
            data.put("app_info_first_launch_time", getFirstLaunchTime());
            data.put("app_info_first_launch_date", getFirstLaunchDate());
            data.put("app_info_first_launch_timestamp", getFirstLaunchTimestamp());
            data.put("app_info_version_name", com.tormerio.app.info.AppInfo.getVersionName());
            data.put("app_info_version_code", com.tormerio.app.info.AppInfo.getVersionCode(com.tormerio.app.framework.HSApplication.getContext()));
        } catch (Exception exception) {
            Logger.error("DA_AppInfo", "attach exception: " + exception.getMessage());
        }
    }
}
