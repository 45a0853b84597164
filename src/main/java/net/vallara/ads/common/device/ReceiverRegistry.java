package net.vallara.ads.common.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import net.vallara.autopilot.core.AppContext;

/**
 * Registers a BroadcastReceiver on the application context for each listener and hands its
 * broadcasts (on the main thread) to the listener. Registering a listener again replaces its
 * filter.
 */
public class ReceiverRegistry {

    private static final Map<FillListener, BroadcastReceiver> receivers = new HashMap<>();

    private ReceiverRegistry() {
    }

    public static synchronized void register(final FillListener listener, IntentFilter filter) {
        if (listener == null || filter == null) {
            return;
        }
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        unregister(listener);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onReceive(context, intent);
            }
        };
        try {
            // The system broadcasts and the SDK's own (sent within the package) both reach a
            // receiver that is not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            receivers.put(listener, receiver);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void unregister(FillListener listener) {
        BroadcastReceiver receiver = receivers.remove(listener);
        Context context = AppContext.getContext();
        if (receiver == null || context == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
