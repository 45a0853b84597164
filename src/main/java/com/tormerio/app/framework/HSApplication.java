package com.tormerio.app.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tormerio.app.privacy.PrivacyApplication;
import com.tormerio.commons.config.AppConfig;
import com.tormerio.commons.notification.NotificationCenter;

import net.vallara.common.utils.LaunchInfoManager;
import net.vallara.common.utils.Logger;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Base Application of the framework: holds the application context, reads the app config (the
 * file named by {@link #getConfigFileName()}), records the launch, sends the session notifications
 * "hs.app.session.SESSION_START" / "hs.app.session.SESSION_END" and hands out the customer user
 * id. A PrivacyApplication starts the framework itself (initFramework) once privacy is granted.
 */
public class HSApplication extends Application {

    /**
     * Receives the customer user id once it is known.
     */
    public interface CustomerUserIdListener {
        void onGetCustomerUserID(String customerUserId);
    }

    public static boolean isDebugging;
    public static boolean skipSplashAd;

    private static Context context;
    private static String processName;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final List<CustomerUserIdListener> customerUserIdListeners = new ArrayList<>();
    private static String customerUserId;
    private static boolean fetchingId;

    private boolean frameworkStarted;
    private int startedActivityCount;

    public static Context getContext() {
        return context;
    }

    /**
     * Whether this is the main process (its name is the package name).
     */
    public static boolean isMainProcess() {
        return context != null && TextUtils.equals(getCurrentProcessName(), context.getPackageName());
    }

    public static String getCurrentProcessName() {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        String name = null;
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            name = readProcessNameFromProc();
        }
        if (TextUtils.isEmpty(name) && context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(name) && context != null) {
            name = context.getPackageName();
        }
        processName = name;
        return name == null ? "" : name;
    }

    private static String readProcessNameFromProc() {
        try (FileInputStream in = new FileInputStream("/proc/" + Process.myPid() + "/cmdline")) {
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end).trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prefix of the framework's preferences files: the package name.
     */
    public static String getPreferencePrefix() {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * Registers a listener for the customer user id; it is called at once if the id is known.
     */
    public static void addCustomerUserIdListener(CustomerUserIdListener listener) {
        String id;
        synchronized (customerUserIdListeners) {
            id = customerUserId;
            if (id == null) {
                customerUserIdListeners.add(listener);
                return;
            }
        }
        listener.onGetCustomerUserID(id);
    }

    /**
     * Fetches the customer user id in the background (the advertising id, else an id kept in the
     * preferences) and hands it to the callback on the main thread.
     */
    public static void fetchId(final CustomerUserIdListener callback) {
        addCustomerUserIdListener(new CustomerUserIdListener() {
            @Override
            public void onGetCustomerUserID(final String id) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetCustomerUserID(id);
                    }
                });
            }
        });
        startFetchingId();
    }

    private static void startFetchingId() {
        synchronized (customerUserIdListeners) {
            if (fetchingId || customerUserId != null || context == null) {
                return;
            }
            fetchingId = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = queryAdvertisingId();
                if (TextUtils.isEmpty(id)) {
                    id = getStoredId();
                }
                List<CustomerUserIdListener> listeners;
                synchronized (customerUserIdListeners) {
                    customerUserId = id;
                    fetchingId = false;
                    listeners = new ArrayList<>(customerUserIdListeners);
                    customerUserIdListeners.clear();
                }
                for (CustomerUserIdListener listener : listeners) {
                    listener.onGetCustomerUserID(id);
                }
            }
        }, "HSApplication-fetchId").start();
    }

    private static String queryAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info == null ? null : info.getId();
        } catch (Throwable e) {
            Logger.debug("HSApplication", "no advertising id: " + e);
            return null;
        }
    }

    private static String getStoredId() {
        SharedPreferences preferences = context.getSharedPreferences(getPreferencePrefix() + "_framework", Context.MODE_PRIVATE);
        String id = preferences.getString("customer_user_id", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("customer_user_id", id).commit();
        }
        return id;
    }

    /**
     * The name of the app's config file in the assets.
     */
    protected String getConfigFileName() {
        return "config.ya";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        isDebugging = Logger.isDebuggable();
        AppConfig.load(this, getConfigFileName());
        // A PrivacyApplication starts the framework once privacy is granted.
        if (!(this instanceof PrivacyApplication)) {
            initFramework();
        }
    }

    /**
     * Starts the framework: records the launch, tracks the sessions and fetches the customer user
     * id. Runs once.
     */
    public void initFramework() {
        if (frameworkStarted) {
            return;
        }
        frameworkStarted = true;
        LaunchInfoManager.initIfNeeded(this);
        registerActivityLifecycleCallbacks(new SessionTracker());
        startFetchingId();
    }

    /**
     * A session starts when the first activity starts and ends when the last one stops.
     */
    private class SessionTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
            if (startedActivityCount == 1) {
                NotificationCenter.post("hs.app.session.SESSION_START");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivityCount > 0) {
                startedActivityCount--;
                if (startedActivityCount == 0) {
                    NotificationCenter.post("hs.app.session.SESSION_END");
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
