/*
 * Initializes the Adcaffe ad SDK once per process. initialize checks the shared initialized flag.
 * If the flag is set, it runs the callback at once. Otherwise it posts doInit to the supplied
 * worker handler and keeps a handler for the calling thread. doInit calls AdCaffeManager.init with
 * a fixed app id, sets the flag, and posts the callback back through that kept handler, so the
 * callback runs on the caller's thread either way.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ad.adcaffe.network.AdCaffeManager;

import net.vallara.autopilot.core.AppContext;
import net.vallara.common.utils.Logger;

public class AdcaffeInitializer {
    public static volatile boolean initialized = false;


    public static synchronized void initialize(final Application application, final Runnable runnable, final Handler handler) {
        if (initialized) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        } else {

            // Handler() binds to the current thread's Looper, so initialize must be called from a
            // thread that has one.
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

            if(!initialized){
                Logger.debug("AdcaffepandaAdCommon", "initialize");

                String appId = "adcaffepanda_appID";

                if(!TextUtils.isEmpty(appId)){
                    AdCaffeManager.init(AppContext.getContext(), appId);
                    initialized = true;
                }
            }
        } catch (Throwable t) {
            Logger.info("AdcaffepandaAdCommon", "init exception: " + Log.getStackTraceString(t));
        } finally {
            // the callback is delivered whether or not the SDK could be initialised
            if (runnable != null && callbackHandler != null) {
                callbackHandler.post(runnable);
            }
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
