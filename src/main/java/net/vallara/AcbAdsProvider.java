package net.vallara;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;

import net.vallara.ads.common.device.AdSdkInfo;
import net.vallara.ads.common.preference.Prefs;
import net.vallara.ads.event.EventRequestManager;

/**
 * The ad SDK's provider in the main process: other processes hand their custom events to it
 * (METHOD_LOG_CUSTOM_EVENT, METHOD_LOG_CACHED_EVENT), and it keeps the user's ids.
 */
public class AcbAdsProvider extends ContentProvider {
    private static volatile String customerUserId = "";

    public static Uri getProviderUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".net.vallara.AcbAdsProvider");
    }

    public static String getAdsVersion() {
        return AdSdkInfo.getVersionName();
    }

    /**
     * The id the app knows its user by, once the app has it.
     */
    public static void setCustomerUserId(String id) {
        customerUserId = id == null ? "" : id;
    }

    public static String getCustomerUserId() {
        return customerUserId;
    }

    /**
     * An id of this install, made on first use and kept.
     */
    public static synchronized String getUuid() {
        String uuid = Prefs.getInstance().get("ads_uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            Prefs.getInstance().put("ads_uuid", uuid);
        }
        return uuid;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("METHOD_LOG_CUSTOM_EVENT".equals(method)) {
            EventRequestManager.getInstance().uploadEvent(arg);
        } else if ("METHOD_LOG_CACHED_EVENT".equals(method)) {
            EventRequestManager.getInstance().uploadCachedEventOnMainProcess();
        }
        return new Bundle();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
