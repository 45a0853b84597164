/*
 * Initializes the GDT ad SDK once per process, using the same two-step handoff as the other
 * adapter initializers. initialize runs the callback immediately if the flag is set; otherwise it
 * posts doInit to the worker handler and keeps a handler for the calling thread. doInit resolves
 * the app id from the splash adapter config, then from successive AdConfigHelper lookups. It
 * initializes the SDK and sets the flag only when some source yields a non-empty id.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.managers.GDTADManager;

import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.autopilot.core.AppContext;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.splash.SplashAds;

public class GdtInitializer {

    public static volatile boolean initialized = false;


    public static synchronized void initialize(final Application application, final Runnable runnable, final Handler handler) {
        if (initialized) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        } else {

            final Handler callbackHandler = new Handler();
            Runnable initRunnable = new Runnable() {
                @Override
                public void run() {
                    doInit(runnable, callbackHandler);
                }
            };

            handler.post(initRunnable);
        }
    }

    public static void doInit(final Runnable runnable, final Handler callbackHandler) {
        try {
            // The flag is checked again here because doInit runs later on the worker thread.
            // Several initialize calls queued before the first one finishes each reach this point,
            // but only the first performs SDK setup.
            if (!initialized) {
                Logger.debug("", "initialize");

                // the splash adapter config wins, the other configs are fallbacks
                String appId = ConfigUtils.getString(SplashAds.getAdapterConfig(), "", new String[]{"gdtsplash", "appid"});
                // Each fallback runs only while the id is still empty, so the first source that
                // yields a value is kept.
                if (TextUtils.isEmpty(appId)) {
                    appId = AdConfigHelper.getString("",
                            new String[]{});
                }
                if (TextUtils.isEmpty(appId)) {
                    appId = AdConfigHelper.getString("",
                            new String[]{});
                }

                if (TextUtils.isEmpty(appId)) {
                    appId = AdConfigHelper.getString("",
                            new String[]{});
                }

                if (TextUtils.isEmpty(appId)) {
                    appId = AdConfigHelper.getString("",
                            new String[]{});
                }

                Logger.info("", "appID   " + appId);

                // If no source gives an id, the flag stays false, so a later initialize call
                // repeats the whole lookup.
                if (!TextUtils.isEmpty(appId)) {
                    GDTADManager.getInstance().initWith(AppContext.getContext(), appId);
                    initialized = true;
                }
            }

        } catch (Throwable t) {
            Logger.info("", "init exception:  " + Log.getStackTraceString(t));
        } finally {
            if (runnable != null && callbackHandler != null) {
                callbackHandler.post(runnable);
            }
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
