/*
 * Single entry point for ad SDK setup: it runs the Adcaffe initializer on the shared ThreadManager
 * handler and passes the completion callback straight through.
 */
package net.vallara.ads.adadapter;

import android.app.Application;

import net.vallara.ads.common.device.ThreadManager;

public class AdSdkInitializer {
    public static void initialize(Application application, Runnable runnable) {
        AdcaffeInitializer.initialize(application, runnable, ThreadManager.getInstance().getHandler());
    }

    public static void setDebugEnabled(boolean debugEnabled) {
    }
}
