/*
 * Initializes the Toutiao ad SDK once per process. initialize runs the callback immediately if the
 * shared flag is set. Otherwise it posts doInit to the worker handler and captures a handler on
 * the calling thread so the callback returns there. doInit takes the app id and app name from the
 * toutiaosplash entry of the splash adapter config, then falls back through several AdConfigHelper
 * lookups. It builds a TTAdConfig from the chosen pair and sets the flag once init returns.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.autopilot.core.AppContext;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.splash.SplashAds;

public class ToutiaoInitializer {
    public static volatile boolean initialized = false;


    /**
     * This method is synchronized with isInitialized, so a caller that sees the flag set here gets
     * the callback run inline on its own thread before the method returns.
     */
    public static synchronized void initialize(final Application application, final Runnable runnable, final Handler handler) {
        if (initialized) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        } else {

            // The handler is created before posting, on the caller's thread, so the callback
            // posted from doInit's finally block comes back to this thread rather than the worker.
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
                Logger.debug("ToutiaoAdCommon", "initialize");

                String appId = ConfigUtils.getString(SplashAds.getAdapterConfig(), "", new String[]{"toutiaosplash", "appid"});
                String appName = ConfigUtils.getString(SplashAds.getAdapterConfig(), "", new String[]{"toutiaosplash", "appname"});
                // A fallback replaces the id and the name together, keeping the name matched to
                // the source the id came from.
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

                Logger.info("ToutiaoAdCommon", "appID   " + appId + "  appName  " + appName);

                // Without an id the SDK is left alone and the flag stays false, so the next
                // initialize call reruns the lookups.
                if (!TextUtils.isEmpty(appId)) {
                    TTAdSdk.init(AppContext.getContext(), new TTAdConfig.Builder()
                            .appId(appId)
                            .useTextureView(true)
                            .appName(appName)
                            .titleBarTheme(-1)
                            .allowShowNotify(true)
                            .allowShowPageWhenScreenLock(true)
                            .debug(Logger.isEnabled())
                            .directDownloadNetworkType(4, 3)
                            .supportMultiProcess(true)
                            .build());
                    // The flag is set only after TTAdSdk.init returns normally; if init throws,
                    // the catch below leaves the flag false.
                    initialized = true;
                }
            }

        } catch (Throwable t) {
            Logger.info("ToutiaoAdCommon", "init exception:  " + Log.getStackTraceString(t));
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
