/*
 * Initializes the Kuaishou ad SDK once per process. initialize either runs the callback at once
 * when already initialized, or posts doInit to the worker handler while remembering a handler on
 * the calling thread for the callback. doInit looks up the app id through a chain of
 * AdConfigHelper fallbacks. It then stores in the shared flag whatever KsAdSDK.init reports.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.autopilot.core.AppContext;
import net.vallara.common.utils.Logger;

public class KuaishouInitializer {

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

            if(!initialized){
                Logger.debug("KuaishouAdCommon", "initialize");

                String appId = AdConfigHelper.getString("",
                        new String[]{});
                String appName = AdConfigHelper.getString("",
                        new String[]{});

                // An id and its name are read as a pair, so a fallback replaces both and they come
                // from the same lookup.
                if (TextUtils.isEmpty(appId)) {
                    appId = AdConfigHelper.getString("",
                            new String[]{});
                    appName = AdConfigHelper.getString("",
                            new String[]{});
                }


                if (TextUtils.isEmpty(appId)) {
                    appId = AdConfigHelper.getString("",
                            new String[]{});
                    appName = AdConfigHelper.getString("", new String[]{});
                }

                Logger.info("KuaishouAdCommon", "appID   " + appId);

                if(!TextUtils.isEmpty(appId)){
                    // The flag takes the SDK's own return value rather than true, so a rejected
                    // init leaves it false and the next initialize call retries.
                    initialized = KsAdSDK.init(AppContext.getContext(), new SdkConfig.Builder()
                            .appId(appId)
                            .showNotification(true).debug(Logger.isEnabled()).build());
                    Logger.info("KuaishouAdCommon", "sdkAlreadyInit   " + initialized);
                }
            }
        } catch (Throwable t) {
            // Throwable also covers Errors, such as a class-loading failure inside the SDK, so any
            // failure is only logged and the finally block still delivers the callback.
            Logger.info("KuaishouAdCommon", "init exception:  " + Log.getStackTraceString(t));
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
