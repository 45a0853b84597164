package com.tormerio.device.permanent.a;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;

/**
 * Starts one of the app's services, with an action if one is given, as a foreground service
 * where asked (from Android O on).
 */
public class ServiceStarter {

    public static void start(Class<? extends Service> serviceClass, String action, boolean foreground) {
        Context context = HSApplication.getContext();
        Intent intent = new Intent(context, serviceClass);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
