/*
 * Content provider whose only working entry point is call(), which serves app-info requests
 * through a Bundle. call() picks an operation by its method string and reads its inputs from
 * extras under fixed keys. It passes them to the AppInfoManager singleton and returns the answer
 * in a new Bundle. The query, insert, update, delete and getType overrides return zero or null, so
 * rows and MIME types are never provided. Any exception is printed and the result key is left out,
 * and the caller receives a bundle without it.
 */
package com.tormerio.device.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormerio.app.framework.HSApplication;

public class AppInfoProvider extends ContentProvider {

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded. Nothing is set up here, because call()
        // reaches its data through singletons on each request.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(
            @NonNull Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public int update(
            @NonNull Uri uri,
            ContentValues values,
            String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // 使用应用的 ClassLoader，以便从 extras 中解析 HSAppFilter 等类
        if (extras != null) {
            // The class loader must be set before the first read from extras, because the bundle
            // unmarshals its contents on that first access; without it the HSAppFilter parcelable
            // and the serialized Class may not resolve.
            extras.setClassLoader(HSApplication.getContext().getClassLoader());
        }

        // Null extras answer false. If isValid throws, the key is absent and a reader using
        // getBoolean's default also sees false.
        if ("METHOD_IS_VALID".equals(method)) {
            try {
                if (extras != null) {
                    String packageName = extras.getString("EXTRA_KEY_PACKAGE_NAME");
                    HSAppFilter appFilter = extras.getParcelable("EXTRA_KEY_APP_FILTER");
                    result.putBoolean("EXTRA_KEY_IS_VALID", AppInfoManager.getInstance()
                            .isValid(packageName, appFilter));
                } else {
                    result.putBoolean("EXTRA_KEY_IS_VALID", false);
                }
            } catch (Exception e) {
                // Reaching this catch leaves EXTRA_KEY_IS_VALID unset rather than false.
                e.printStackTrace();
            }
        } else if ("METHOD_CREATE_APP_INFO".equals(method)) {
            try {
                if (extras != null) {
                    // A Class object travels as a Serializable. The manager decides which app-info
                    // type to build from it.
                    Class appInfoClass = (Class) extras.getSerializable("EXTRA_KEY_CLASS_TYPE");
                    String packageName = extras.getString("EXTRA_KEY_PACKAGE_NAME");
                    result.putParcelable("EXTRA_KEY_APP_INFO", AppInfoManager.getInstance()
                            .createAppInfo(appInfoClass, packageName));
                } else {
                    // Null extras store an explicit null under the key, so the key exists but
                    // holds nothing. On an exception the key is missing altogether.
                    result.putParcelable("EXTRA_KEY_APP_INFO", null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("METHOD_GET_INSTALLED_APP_INFO_LIST".equals(method)) {
            try {
                if (extras != null) {
                    Class appInfoClass = (Class) extras.getSerializable("EXTRA_KEY_CLASS_TYPE");
                    HSAppFilter appFilter = extras.getParcelable("EXTRA_KEY_APP_FILTER");
                    result.putParcelableArrayList("EXTRA_KEY_APP_INFO_LIST",
                            AppInfoManager.getInstance().getInstalledAppInfoList(appInfoClass, appFilter));
                } else {
                    result.putParcelableArrayList("EXTRA_KEY_APP_INFO_LIST", null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An unknown method name falls through every branch and returns an empty bundle.
        return result;
    }
}
