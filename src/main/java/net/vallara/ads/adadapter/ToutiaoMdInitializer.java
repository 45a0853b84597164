/*
 * Initializes the bytedance msdk mediation SDK once per process, reading the toutiaomdsplash entry
 * of the splash adapter config. As in the other initializers, initialize runs the callback inline
 * when the shared flag is already set. Otherwise it posts doInit to the worker handler, and the
 * callback later returns to the caller's thread. doInit picks the app id and name from the splash
 * config or a chain of AdConfigHelper fallbacks. It passes them to TTAdsSdk.initialize with debug
 * settings tied to Logger.isEnabled().
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTAdsSdk;

import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.autopilot.core.AppContext;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.splash.SplashAds;

public class ToutiaoMdInitializer {
    public static volatile boolean initialized = false;


    /**
     * The flag is read under the class lock, but doInit does not hold that lock. So two calls made
     * before a queued doInit finishes both post their own doInit.
     */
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

            // This second check lets a duplicate doInit from an earlier queued call skip SDK setup
            // while still posting its own callback.
            if(!initialized){
                Logger.debug("ToutiaomdAdCommon", "initialize");

                String appId = ConfigUtils.getString(SplashAds.getAdapterConfig(), "", new String[]{"toutiaomdsplash", "appid"});
                String appName = ConfigUtils.getString(SplashAds.getAdapterConfig(), "", new String[]{"toutiaomdsplash", "appname"});
                // Fallbacks run only while the id is empty and replace the name along with it, so
                // both come from one source.
                if (TextUtils.isEmpty(appId)) {
                    appId = AdConfigHelper.getString("",
                            new String[]{});
                    appName = AdConfigHelper.getString("",
                            new String[]{});
                }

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

                if (TextUtils.isEmpty(appId)) {
                    appId = AdConfigHelper.getString("",
                            new String[]{});
                    appName = AdConfigHelper.getString("",
                            new String[]{});
                }

                Logger.debug("ToutiaomdAdCommon", "appID   " + appId + "  appName  " + appName);

                if (!TextUtils.isEmpty(appId)) {
                    // openAdnTest and openDebugLog both follow Logger.isEnabled(), so turning the
                    // logger on switches both together.
                    TTAdsSdk.initialize(AppContext.getContext(), new TTAdConfig.Builder()
                            .appId(appId)
                            .appName(appName)
                            .openAdnTest(Logger.isEnabled())
                            .isPanglePaid(false)
                            .openDebugLog(Logger.isEnabled())
                            .usePangleTextureView(true)
                            .setPangleTitleBarTheme(1)
                            .allowPangleShowNotify(true)
                            .allowPangleShowPageWhenScreenLock(true)
                            .setPangleDirectDownloadNetworkType(4, 3)
                            .needPangleClearTaskReset().build());
                    initialized = true;
                }
            }

        } catch (Throwable t) {
            // Any Throwable from the lookup or SDK setup ends here with the flag untouched, and
            // the finally block still hands the callback back.
            Logger.debug("ToutiaomdAdCommon", "init exception:  " + Log.getStackTraceString(t));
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
