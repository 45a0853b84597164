package com.tormerio.device.permanent;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that keeps the app's process alive: started by {@link KeepAlive#start()}, in the
 * foreground when the listener gives a notification, restarted by the system (sticky) when the
 * config asks for it; each start calls the listener back.
 */
public class PermanentService extends Service {

    /**
     * What the app gives the keep-alive service.
     */
    public interface Listener {
        /**
         * The foreground notification, or null to run in the background.
         */
        Notification getNotification();

        /**
         * The id of the foreground notification.
         */
        int getNotificationId();

        /**
         * Called on every start of the service.
         */
        void onServiceStart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PermanentService.Listener listener = KeepAlive.getListener();
        KeepAlive.Config config = KeepAlive.getConfig();
        if (listener != null) {
            Notification notification = config != null && config.isForeground() ? listener.getNotification() : null;
            if (notification != null) {
                startForeground(listener.getNotificationId(), notification);
            }
            listener.onServiceStart();
        }
        return config != null && config.isSticky() ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
