package net.vallara.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormerio.app.framework.HSApplication;

/**
 * A Util class to call a ContentProvider
 *
 */
public class ContentProviderCaller {
    /**
     * Call ContentProvider to set or get value. It tries up to 3 times while the result is null.
     *
     * @param context Context which can use getContentResolver
     * @param authority ContentProvider's uri
     * @param method The method to be called on provider.
     * @param arg The String arg to be passed to provider's method.
     * @param extras A Bundle to be passed into the provider's method.
     * @return The Bundle returned from the provider, or null.
     */
    @Nullable
    public static Bundle callWithRetry(@NonNull Context context, @NonNull Uri authority, @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Bundle bundle = null;
        int retryCount = 3;
        // Makes up to three calls with a 3 ms sleep after each failed one. A null result or a
        // SecurityException leads to another attempt.
        for (int i = 0; i < retryCount; i++) {
            try {
                // The resolver always comes from the application context, whatever context is
                // passed.
                bundle = context.getApplicationContext().getContentResolver().call(authority, method, arg, extras);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException ends the loop at once. bundle is still null here,
                // because any earlier non-null result would already have ended the loop.
                break;
            }
            if (null != bundle) {
                break;
            }
            try {
                Thread.sleep(3L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    /**
     * Call ContentProvider to set or get value. It tries up to 3 times while the result is null.
     *
     * @param authority ContentProvider's uri
     * @param method The method to be called on provider.
     * @param arg The String arg to be passed to provider's method.
     * @param extras A Bundle to be passed into the provider's method.
     * @return The Bundle returned from the provider, or null.
     */
    @Nullable
    public static Bundle callWithRetry(@NonNull Uri authority, @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Uses the context held by HSApplication.
        return callWithRetry(HSApplication.getContext(), authority, method, arg, extras);
    }
}
