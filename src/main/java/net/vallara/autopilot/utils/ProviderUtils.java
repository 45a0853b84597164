/*
 * Calls a content provider method through the application context's ContentResolver, either on the
 * caller's thread or posted to TaskRunner. callProvider retries a null reply, and when no reply
 * arrives it returns an empty Bundle rather than null.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.TaskRunner;

public class ProviderUtils {
    @NonNull
    public static Bundle callProvider(@Nullable Context context, @NonNull Uri uri, @NonNull String method,
                                      @Nullable String arg, @Nullable Bundle extras) {
        if (context == null) {
            // The context is null here, so reportAssertion throws only if an earlier isDebuggable
            // call cached true. Otherwise the error is logged and an empty Bundle is returned.
            Assertions.reportAssertion(context, "Call provider with null context");
            return new Bundle();
        }
        Bundle bundle = null;
        try {
            // Tries up to three times, 3 ms apart, then makes a fourth call whose result is kept
            // even if it is null.
            for (int i = 0; i < 3; i++) {
                bundle = context.getApplicationContext().getContentResolver().call(uri, method, arg, extras);
                if (bundle != null) {
                    return bundle;
                }
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            bundle = context.getApplicationContext().getContentResolver().call(uri, method, arg, extras);
        } catch (SecurityException ignored1) {

        } catch (IllegalStateException ignored2) {

        } catch (IllegalArgumentException ignored3) {

        }
        return bundle == null ? new Bundle() : bundle;
    }

    @Nullable
    public static void callProviderAsync(@NonNull final Context context, @NonNull final Uri uri, @NonNull final String method,
                                         @Nullable final String arg, @Nullable final Bundle extras) {
        // On the SDK's worker thread, in order: the services that the first call sets up bind
        // Handlers to the calling thread's Looper.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                callProvider(context, uri, method, arg, extras);
            }
        });
    }
}
