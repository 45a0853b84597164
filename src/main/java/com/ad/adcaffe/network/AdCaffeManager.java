package com.ad.adcaffe.network;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;

/**
 * The SDK's process singleton. Creating it fills the app and device statics below, which the
 * request and the trackers read.
 */
public class AdCaffeManager {
    /**
     * The id given to init, the first part of every request signature.
     */
    public static String publisherID = "";
    public static String mUserAgent = "";
    public static String appVersionName = "";
    public static String bundleName = "";
    /**
     * The device's ANDROID_ID.
     */
    public static String mAdid = "";
    /**
     * The Google advertising id; "" until it has been read, and when ad tracking is limited or
     * Google Play services are missing.
     */
    public static String mGaid = "";

    private static volatile AdCaffeManager instance;

    private final Context context;

    public static AdCaffeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdCaffeManager.class) {
                if (instance == null) {
                    instance = new AdCaffeManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Sets the publisher id, creates the singleton, sends again the tracks that failed before
     * (TrackStorage) and starts reading the advertising id, which Google Play services only give
     * off the main thread.
     */
    public static void init(Context context, String publisherId) {
        publisherID = publisherId;
        final AdCaffeManager manager = getInstance(context);
        TrackStorage.init(manager.context);
        new TrackReporter(manager.context).resendDelayedTracks();
        new Thread(new Runnable() {
            @Override
            public void run() {
                manager.readAdvertisingId();
            }
        }, "adcaffe-gaid").start();
    }

    private AdCaffeManager(Context context) {
        this.context = context;
        bundleName = context.getPackageName();
        try {
            String versionName = context.getPackageManager().getPackageInfo(bundleName, 0).versionName;
            appVersionName = versionName == null ? "" : versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mUserAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // no WebView on this device
            mUserAgent = System.getProperty("http.agent", "");
        }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mAdid = androidId == null ? "" : androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && !info.isLimitAdTrackingEnabled() && info.getId() != null) {
                mGaid = info.getId();
            }
        } catch (Throwable t) {
            Log.i(NetworkConstants.logTag, "no advertising id: " + t);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * In pixels, for the current orientation.
     */
    public int getScreenWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * True unless this process is the one the user sees (foreground importance).
     */
    public boolean isAppBackground() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes == null) {
                return true;
            }
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
