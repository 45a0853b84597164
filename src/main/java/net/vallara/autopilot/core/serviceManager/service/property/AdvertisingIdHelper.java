/*
 * Looks up the Google advertising id on a background task and passes it to a callback only when it
 * is non-empty. fetchAdvertisingId schedules queryAdvertisingId through
 * TaskRunner.executeInBackground. The query returns an empty string when it runs on the main
 * looper, when no info or id comes back, or when the lookup throws. An empty result is dropped, so
 * a fetch ends in one call with a real id or no call at all.
 */
package net.vallara.autopilot.core.serviceManager.service.property;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.utils.Assertions;

class AdvertisingIdHelper {
    /**
     * Interface definition for a callback to be invoked when google advertising id fetched
     */
    public interface AdvertisingIdCallback {
        void onAdvertisingIdReceived(String advertisingId);
    }

    /**
     * A null callback is allowed: the lookup still runs, but its result is discarded.
     */
    static void fetchAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                String id = queryAdvertisingId(context);
                if (!TextUtils.isEmpty(id)) {
                    if (null != callback) {
                        callback.onAdvertisingIdReceived(id);
                    }
                }
            }
        });
    }

    @WorkerThread
    private static String queryAdvertisingId(Context context) {
        // The blocking client lookup must not run on the main thread, so here it reports an
        // assertion and returns empty instead.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Assertions.reportAssertion(context, "err : getGoogleAdId in the mainThread");
            return "";
        }
        try {
            String id = "";
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            if (null != adInfo) {
                id = adInfo.getId();
            }
            // TextUtils.isEmpty also treats a null id from getId as empty.
            if (TextUtils.isEmpty(id)) {
                return "";
            }
            return id;
        } catch (Throwable t) {
            // the advertising id is optional; fall back to an empty id
        }
        return "";
    }
}
