package net.vallara.ads.common.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.ad.adcaffe.adview.utils.AdUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.vallara.AcbAdsProvider;
import net.vallara.AcbSdk;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AdUtilsHelper;
import net.vallara.ads.base.adchance.AdChanceInfo;
import net.vallara.ads.adserver.SystemDigestUtils;
import net.vallara.ads.common.http.HttpRequest;
import net.vallara.ads.common.http.connection.HttpConnection.HttpMethod;
import net.vallara.ads.common.preference.Prefs;
import net.vallara.ads.load.PlacementConfig;
import net.vallara.ads.load.strategy.StrategyCache;
import net.vallara.autopilot.core.AppContext;
import net.vallara.common.utils.Logger;

public class AdEventLogger {

    // Empty (no ETL endpoint) unless the system property net.vallara.ads.server names the ad server.
    public static String endpointUrl = System.getProperty("net.vallara.ads.server") == null ? "" : System.getProperty("net.vallara.ads.server") + "/etl?";
    private static String logTag = "ETLParamsUtils";

    private static String getWifiMac() {
        String mac = "";

        // Read the Wi-Fi MAC from the system properties, else from the wlan0 interface
        try {
            Class props = Class.forName("android.os.SystemProperties");
            Method getStr = props.getMethod("get", String.class);
            mac = (String) (getStr.invoke(props, "ro.boot.wifimacaddr"));
        } catch (Throwable e) {
        }
        if (TextUtils.isEmpty(mac)) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes != null) {
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            res1.append(String.format("%02X:", b));
                        }

                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }

                        mac = res1.toString();
                    }
                }
            } catch (Exception ex) {
                Log.i("abc", Log.getStackTraceString(ex));
            }
        }
        Logger.debug(logTag, "getMac  " + mac);
        if (mac == null) {
            mac = "";
        }
        return mac;
    }

    private static String sdkVersion = "1.0";

    public static void logDeviceInfo() {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                int day = Prefs.getInstance().get("DAY_OF_YEAR", -1);
                int curDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                if (curDay == day) {
                    return;
                }
                String packageName = "";
                String versionName = "";
                try {
                    packageName = AppContext.getContext().getPackageName();
                    versionName = AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Prefs.getInstance().put("DAY_OF_YEAR", curDay);
                EtlProto.DeviceInfo.Builder builder = EtlProto.DeviceInfo.newBuilder();
                {
                    builder.setCpu(getCpuInfo()).setSimOperator(getSimOperator()).setMemory(getMemInfo()).setScreenSize(getScreenSize())
                            .setAppId(AcbSdk.getInstance().getAppId())
                            .setOs("Android").setOsVersion(Build.VERSION.RELEASE).setSdkInt(String.valueOf(Build.VERSION.SDK_INT)).setCountry(Locale.getDefault().getCountry()).setLanguage(Locale.getDefault().getLanguage())
                            .setBrand(Build.BRAND).setModel(Build.MODEL);
                    builder.setStrategyId(StrategyCache.getStrategyId()).setDeviceType(getDeviceType())
                            .setPackageName(packageName).setAppVersion(versionName).setStrategyVersion(StrategyCache.getStrategyVersion()).setNetworkType("" + AdUtils.getNetworkType(AppContext.getContext()))
                            .setAdsVersion(AcbAdsProvider.getAdsVersion())
                            .setAcbSdkVersion(AcbSdk.getSdkVersion());
                    builder.setTimestamp(System.currentTimeMillis());

                    if (AcbSdk.getInstance().isGdprConsentGranted()) {
                        builder.setGoogleAdId(getGoogleAdId()).setProviderId(getProviderId());
                        builder.setFingerprint(Build.FINGERPRINT);
                        fillTelephonyInfo(builder);
                        builder.setAndroidId(getAndroidId()).setBluetoothMac(getBluetoothMac());
                        builder.setWifiMac(getWifiMac()).setSerialNumber(getSerialNumber());
                    }
                }
                byte[] bytes = builder.build().toByteArray();
                Logger.debug(logTag, "logDeviceInfo   " + new String(bytes));
                postEvent("device_info", bytes);
            }
        });
    }

    public static String getDeviceType() {
        boolean isTablet = (AppContext.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        String device = isTablet ? "Tab" : "Phone";

        Logger.debug(logTag, "device  " + device);
        return device;
    }

    public static void logAdClick(final String placementId, final String appVersion, final String placementName, final long loadMills, final AdConfig config, final int inAdtype) {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final long recordMills = System.currentTimeMillis();
                    EtlProto.AdInfo.Builder adBuilder;
                    if (config.getVendorName().startsWith("TOUTIAOMD")) {
                        adBuilder = EtlProto.AdInfo.newBuilder().setPlacementKey(config.getPlacementKey()).setVendor((String) AdUtilsHelper.parseVendorName(config.getVendorName()).second).setVendorPlacementId(config.getCodeId()).setAdType("" + inAdtype).setIdConstrain(getIdConstrainPrefix(config))
                                .setSlotName(config.getSlotName());
                    } else {
                        adBuilder = EtlProto.AdInfo.newBuilder().setPlacementKey(config.getPlacementKey()).setVendor((String) AdUtilsHelper.parseVendorName(config.getVendorName()).second).setVendorPlacementId(config.getVendorPlacementId()).setAdType("" + inAdtype).setIdConstrain(getIdConstrainPrefix(config))
                                .setSlotName(config.getSlotName());
                    }
                    adBuilder.setClickInterval(recordMills - loadMills);
                    if (appVersion != null) {
                        adBuilder.setAppVersion(appVersion);
                    }
                    if (placementName != null) {
                        adBuilder.setPlacementName(placementName);
                    }
                    EtlProto.Event.Builder builder = EtlProto.Event.newBuilder().setEventName("ad_click");
                    {
                        builder.setTimestamp(recordMills).setTimezoneOffset(TimeZone.getDefault().getRawOffset()).setPlacementId(placementId)
                                .setAdInfo(adBuilder)
                                .setSdkVersionName(AdSdkInfo.getVersionName()).setSdkVersionCode(AdSdkInfo.getVersionCode()).setPackageName(AppContext.getContext().getPackageName())
                                .setStrategyVersion(StrategyCache.getStrategyVersion()).setStrategyId(StrategyCache.getStrategyId()).setNetworkType("" + AdUtils.getNetworkType(AppContext.getContext()))
                                .setParamsVersion(sdkVersion).setImei(getImei()).setCountry(Locale.getDefault().getCountry())
                                .setBrand(Build.BRAND).setModel(Build.MODEL).setOsVersion(Build.VERSION.RELEASE).setOs("Android").setAndroidId(getAndroidId())
                                .setAcbSdkVersion(AcbSdk.getSdkVersion()).setAppId(AcbSdk.getInstance().getAppId()).setAdsVersion(AcbAdsProvider.getAdsVersion());
                        if (!TextUtils.isEmpty(AcbSdk.getInstance().getCustomerUserId())) {
                            builder.setCustomerUserId(AcbSdk.getInstance().getCustomerUserId());
                        }
                    }
                    if (AcbSdk.getInstance().isGdprConsentGranted()) {
                        identifierCache = getIdentifier();
                        builder.setIdentifier(identifierCache.identifier).setIdentifierType(identifierCache.identifierType);
                    }
                    byte[] bytes = builder.build().toByteArray();
                    Logger.debug(logTag, "logAdClick   " + new String(bytes));
                    postEvent("ad_event", bytes);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private static String getIdConstrainPrefix(AdConfig config) {
        try {
            return ((String) config.getVendorConfig().get("id_constrain")).split("_")[0].toUpperCase(Locale.ENGLISH);
        } catch (Exception ignore) {

            return "";
        }
    }

    public static void logAdReward(final String placementId, final String appVersion, final String placementName, final long loadMills, final AdConfig config, final int inAdtype) {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final long recordMills = System.currentTimeMillis();
                    EtlProto.AdInfo.Builder adBuilder;
                    if (config.getVendorName().startsWith("TOUTIAOMD")) {
                        adBuilder = EtlProto.AdInfo.newBuilder().setPlacementKey(config.getPlacementKey()).setVendor((String) AdUtilsHelper.parseVendorName(config.getVendorName()).second).setVendorPlacementId(config.getCodeId()).setAdType("" + inAdtype)
                                .setSlotName(config.getSlotName()).setIdConstrain(getIdConstrainPrefix(config));
                    } else {
                        adBuilder = EtlProto.AdInfo.newBuilder().setPlacementKey(config.getPlacementKey()).setVendor((String) AdUtilsHelper.parseVendorName(config.getVendorName()).second).setVendorPlacementId(config.getVendorPlacementId()).setAdType("" + inAdtype)
                                .setSlotName(config.getSlotName()).setIdConstrain(getIdConstrainPrefix(config));
                    }
                    adBuilder.setRewardInterval(recordMills - loadMills);
                    if (appVersion != null) {
                        adBuilder.setAppVersion(appVersion);
                    }
                    if (placementName != null) {
                        adBuilder.setPlacementName(placementName);
                    }
                    EtlProto.Event.Builder builder = EtlProto.Event.newBuilder().setEventName("ad_reward");
                    {
                        builder.setTimestamp(recordMills).setTimezoneOffset(TimeZone.getDefault().getRawOffset()).setPlacementId(placementId)
                                .setAdInfo(adBuilder)
                                .setSdkVersionName(AdSdkInfo.getVersionName()).setSdkVersionCode(AdSdkInfo.getVersionCode()).setPackageName(AppContext.getContext().getPackageName())
                                .setStrategyVersion(StrategyCache.getStrategyVersion()).setStrategyId(StrategyCache.getStrategyId()).setNetworkType("" + AdUtils.getNetworkType(AppContext.getContext()))
                                .setParamsVersion(sdkVersion).setImei(getImei()).setCountry(Locale.getDefault().getCountry())
                                .setBrand(Build.BRAND).setModel(Build.MODEL).setOsVersion(Build.VERSION.RELEASE).setOs("Android").setAndroidId(getAndroidId())
                                .setAcbSdkVersion(AcbSdk.getSdkVersion()).setAppId(AcbSdk.getInstance().getAppId()).setAdsVersion(AcbAdsProvider.getAdsVersion());
                        if (!TextUtils.isEmpty(AcbSdk.getInstance().getCustomerUserId())) {
                            builder.setCustomerUserId(AcbSdk.getInstance().getCustomerUserId());
                        }
                    }
                    if (AcbSdk.getInstance().isGdprConsentGranted()) {
                        identifierCache = getIdentifier();
                        builder.setIdentifier(identifierCache.identifier).setIdentifierType(identifierCache.identifierType);
                    }
                    byte[] bytes = builder.build().toByteArray();
                    Logger.debug(logTag, "logAdReward   " + new String(bytes));
                    postEvent("ad_event", bytes);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    public static void logAdImpression(final String placementId, final String placementName, final String appVersion, final AdConfig config, final int inAdtype) {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    EtlProto.AdInfo.Builder adBuilder;
                    if (config.getVendorName().startsWith("TOUTIAOMD")) {
                        adBuilder = EtlProto.AdInfo.newBuilder().setPlacementKey(config.getPlacementKey()).setVendor((String) AdUtilsHelper.parseVendorName(config.getVendorName()).second).setAdType("" + inAdtype).setSlotName(config.getSlotName())
                                .setVendorPlacementId(config.getCodeId()).setEcpm(config.getEcpm());
                        adBuilder.setIdConstrain(getIdConstrainPrefix(config));
                    } else {
                        adBuilder = EtlProto.AdInfo.newBuilder().setPlacementKey(config.getPlacementKey()).setVendor((String) AdUtilsHelper.parseVendorName(config.getVendorName()).second).setAdType("" + inAdtype).setSlotName(config.getSlotName())
                                .setVendorPlacementId(config.getVendorPlacementId()).setEcpm(config.getEcpm());
                        adBuilder.setIdConstrain(getIdConstrainPrefix(config));
                    }

                    if (appVersion != null) {
                        adBuilder.setAppVersion(appVersion);
                    }
                    if (placementName != null) {
                        adBuilder.setPlacementName(placementName);
                    }
                    final long recordMills = System.currentTimeMillis();
                    EtlProto.Event.Builder builder = EtlProto.Event.newBuilder().setEventName("ad_impression");
                    {
                        builder.setTimestamp(recordMills).setTimezoneOffset(TimeZone.getDefault().getRawOffset()).setPlacementId(placementId)
                                .setAdInfo(adBuilder)
                                .setSdkVersionName(AdSdkInfo.getVersionName()).setSdkVersionCode(AdSdkInfo.getVersionCode()).setPackageName(AppContext.getContext().getPackageName())
                                .setStrategyVersion(StrategyCache.getStrategyVersion()).setStrategyId(StrategyCache.getStrategyId()).setNetworkType("" + AdUtils.getNetworkType(AppContext.getContext()))
                                .setParamsVersion(sdkVersion).setImei(getImei()).setCountry(Locale.getDefault().getCountry())
                                .setBrand(Build.BRAND).setModel(Build.MODEL).setOsVersion(Build.VERSION.RELEASE).setOs("Android").setAndroidId(getAndroidId())
                                .setAcbSdkVersion(AcbSdk.getSdkVersion()).setAppId(AcbSdk.getInstance().getAppId()).setAdsVersion(AcbAdsProvider.getAdsVersion());
                        if (!TextUtils.isEmpty(AcbSdk.getInstance().getCustomerUserId())) {
                            builder.setCustomerUserId(AcbSdk.getInstance().getCustomerUserId());
                        }
                    }
                    if (AcbSdk.getInstance().isGdprConsentGranted()) {
                        identifierCache = getIdentifier();
                        builder.setIdentifier(identifierCache.identifier).setIdentifierType(identifierCache.identifierType);
                    }
                    byte[] bytes = builder.build().toByteArray();
                    Logger.debug(logTag, "logAdImpression   " + new String(bytes));
                    postEvent("ad_event", bytes);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    public static void logAdImpressionCallback(final String placementId, final String placementName, final String appVersion, final AdConfig config, final int inAdtype) {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    EtlProto.AdInfo.Builder adBuilder;
                    if (config.getVendorName().startsWith("TOUTIAOMD")) {
                        adBuilder = EtlProto.AdInfo.newBuilder().setPlacementKey(config.getPlacementKey()).setVendor((String) AdUtilsHelper.parseVendorName(config.getVendorName()).second).setAdType("" + inAdtype).setVendorPlacementId(config.getCodeId()).setEcpm(config.getEcpm())
                                .setSlotName(config.getSlotName());
                        adBuilder.setIdConstrain(getIdConstrainPrefix(config));
                    } else {
                        adBuilder = EtlProto.AdInfo.newBuilder().setPlacementKey(config.getPlacementKey()).setVendor((String) AdUtilsHelper.parseVendorName(config.getVendorName()).second).setAdType("" + inAdtype).setVendorPlacementId(config.getVendorPlacementId()).setEcpm(config.getEcpm())
                                .setSlotName(config.getSlotName());
                        adBuilder.setIdConstrain(getIdConstrainPrefix(config));
                    }

                    if (appVersion != null) {
                        adBuilder.setAppVersion(appVersion);
                    }
                    if (placementName != null) {
                        adBuilder.setPlacementName(placementName);
                    }
                    final long recordMills = System.currentTimeMillis();
                    EtlProto.Event.Builder builder = EtlProto.Event.newBuilder().setEventName("ad_impression_callback");
                    {
                        builder.setTimestamp(recordMills).setTimezoneOffset(TimeZone.getDefault().getRawOffset()).setPlacementId(placementId)
                                .setAdInfo(adBuilder)
                                .setSdkVersionName(AdSdkInfo.getVersionName()).setSdkVersionCode(AdSdkInfo.getVersionCode()).setPackageName(AppContext.getContext().getPackageName())
                                .setStrategyVersion(StrategyCache.getStrategyVersion()).setStrategyId(StrategyCache.getStrategyId()).setNetworkType("" + AdUtils.getNetworkType(AppContext.getContext()))
                                .setParamsVersion(sdkVersion).setImei(getImei()).setCountry(Locale.getDefault().getCountry())
                                .setBrand(Build.BRAND).setModel(Build.MODEL).setOsVersion(Build.VERSION.RELEASE).setOs("Android").setAndroidId(getAndroidId())
                                .setAcbSdkVersion(AcbSdk.getSdkVersion()).setAppId(AcbSdk.getInstance().getAppId()).setAdsVersion(AcbAdsProvider.getAdsVersion());
                        if (!TextUtils.isEmpty(AcbSdk.getInstance().getCustomerUserId())) {
                            builder.setCustomerUserId(AcbSdk.getInstance().getCustomerUserId());
                        }
                    }
                    if (AcbSdk.getInstance().isGdprConsentGranted()) {
                        identifierCache = getIdentifier();
                        builder.setIdentifier(identifierCache.identifier).setIdentifierType(identifierCache.identifierType);
                    }
                    byte[] bytes = builder.build().toByteArray();
                    Logger.debug(logTag, "logAdImpressionCallback   " + new String(bytes));
                    postEvent("ad_event", bytes);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    public static void logRequest(final PlacementConfig placement, final String placementId, final ArrayList<EtlProto.RequestInfo> requestList, final int inAdtype) {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (requestList == null || requestList.isEmpty()) {
                        return;
                    }
                    EtlProto.AdInfo.Builder adBuilder = EtlProto.AdInfo.newBuilder().setSlotName(placement.getSlotName()).setPlacementKey(placement.getPlacementKey()).setAdType("" + inAdtype)
                            .addAllRequests(requestList);

                    final long recordMills = System.currentTimeMillis();
                    EtlProto.Event.Builder builder = EtlProto.Event.newBuilder().setEventName("request_summary");
                    {
                        builder.setTimestamp(recordMills).setTimezoneOffset(TimeZone.getDefault().getRawOffset()).setPlacementId(placementId)
                                .setAdInfo(adBuilder)
                                .setSdkVersionName(AdSdkInfo.getVersionName()).setSdkVersionCode(AdSdkInfo.getVersionCode()).setPackageName(AppContext.getContext().getPackageName())
                                .setStrategyVersion(StrategyCache.getStrategyVersion()).setStrategyId(StrategyCache.getStrategyId()).setNetworkType("" + AdUtils.getNetworkType(AppContext.getContext()))
                                .setParamsVersion(sdkVersion).setImei(getImei()).setCountry(Locale.getDefault().getCountry())
                                .setBrand(Build.BRAND).setModel(Build.MODEL).setOsVersion(Build.VERSION.RELEASE).setOs("Android").setAndroidId(getAndroidId())
                                .setAcbSdkVersion(AcbSdk.getSdkVersion()).setAppId(AcbSdk.getInstance().getAppId()).setAdsVersion(AcbAdsProvider.getAdsVersion());
                        if (!TextUtils.isEmpty(AcbSdk.getInstance().getCustomerUserId())) {
                            builder.setCustomerUserId(AcbSdk.getInstance().getCustomerUserId());
                        }

                        if (placement.getType() == 0) {
                            builder.setSdkVersionName(AdSdkInfo.getVersionName()).setSdkVersionCode(AdSdkInfo.getVersionCode()).setPackageName(AppContext.getContext().getPackageName())
                                    .setStrategyVersion(StrategyCache.getStrategyVersion()).setStrategyId(StrategyCache.getStrategyId()).setNetworkType("" + AdUtils.getNetworkType(AppContext.getContext()));
                            if (!TextUtils.isEmpty(AcbSdk.getInstance().getCustomerUserId())) {
                                builder.setCustomerUserId(AcbSdk.getInstance().getCustomerUserId());
                            }
                        }
                    }
                    if (AcbSdk.getInstance().isGdprConsentGranted()) {
                        identifierCache = getIdentifier();
                        builder.setIdentifier(identifierCache.identifier).setIdentifierType(identifierCache.identifierType);
                    }
                    byte[] bytes = builder.build().toByteArray();
                    Logger.debug(logTag, "logRequest   " + new String(bytes));
                    postEvent("ad_event", bytes);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    public static void logAdChance(final AdChanceInfo adChanceInfo, final long curTime) {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adChanceInfo == null || adChanceInfo.name == null) {
                        return;
                    }

                    EtlProto.AdInfo.Builder adChance = EtlProto.AdInfo.newBuilder().setAppVersion(adChanceInfo.name).setVendor(adChanceInfo.vendor).setChanceTime(adChanceInfo.time).setPlacementName(SystemDigestUtils.getProcessName());
                    if (curTime > 0) {
                        adChance.setCurrentTime(curTime);
                    }

                    EtlProto.Event.Builder builder = EtlProto.Event.newBuilder().setEventName("ad_chance");
                    {
                        builder.setTimestamp(adChanceInfo.time).setTimezoneOffset(TimeZone.getDefault().getRawOffset()).setAdInfo(adChance)
                                .setSdkVersionName(AdSdkInfo.getVersionName()).setSdkVersionCode(AdSdkInfo.getVersionCode()).setPackageName(AppContext.getContext().getPackageName())
                                .setStrategyVersion(StrategyCache.getStrategyVersion()).setStrategyId(StrategyCache.getStrategyId()).setNetworkType("" + AdUtils.getNetworkType(AppContext.getContext()))
                                .setParamsVersion(sdkVersion).setImei(getImei()).setCountry(Locale.getDefault().getCountry())
                                .setBrand(Build.BRAND).setModel(Build.MODEL).setOsVersion(Build.VERSION.RELEASE).setOs("Android").setAndroidId(getAndroidId())
                                .setAcbSdkVersion(AcbSdk.getSdkVersion()).setAppId(AcbSdk.getInstance().getAppId()).setAdsVersion(AcbAdsProvider.getAdsVersion());
                        if (!TextUtils.isEmpty(AcbSdk.getInstance().getCustomerUserId())) {
                            builder.setCustomerUserId(AcbSdk.getInstance().getCustomerUserId());
                        }
                    }
                    if (AcbSdk.getInstance().isGdprConsentGranted()) {
                        identifierCache = getIdentifier();
                        builder.setIdentifier(identifierCache.identifier).setIdentifierType(identifierCache.identifierType);
                    }
                    byte[] bytes = builder.build().toByteArray();
                    Logger.debug(logTag, "logAdChance   " + new String(bytes));
                    postEvent("ad_event", bytes);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    private static void postEvent(String eventname, byte[] bytes) {
        {
            String finalEndpoint = endpointUrl + "type=" + eventname + "&gdpr=" + (AcbSdk.getInstance().isGdprConsentGranted() ? "0" : "1");
            HttpRequest httpRequest = new HttpRequest(finalEndpoint, HttpMethod.POST);
            httpRequest.setBody(bytes);
            httpRequest.setCallback(new HttpRequest.HttpCallback() {
                @Override
                public void onFinished(HttpRequest httpRequest) {
                }

                @Override
                public void onFailed(HttpRequest httpRequest, AcbError error) {
                    Logger.debug(logTag, "onConnectionFailed   " + httpRequest + "  AcbError  " + error);
                }
            });
            httpRequest.start();
        }
    }

    @SuppressLint("MissingPermission")
    private static void fillTelephonyInfo(EtlProto.DeviceInfo.Builder builder) {
        try {
            TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

            String imei = getImei();
            builder.setImei(imei == null ? "" : imei);
            Logger.debug(logTag, "imei  " + imei);

            String iccid = manager.getSimSerialNumber();
            builder.setIccid(iccid == null ? "" : iccid);
            Logger.debug(logTag, "iccid  " + iccid);

            String imsi = manager.getSubscriberId();
            builder.setImsi(imsi == null ? "" : imsi);
            Logger.debug(logTag, "imsi  " + imsi);

            String num = manager.getLine1Number();
            builder.setPhoneNumber(num == null ? "" : num);
            Logger.debug(logTag, "phone  " + num);
        } catch (Throwable e) {
        }
    }

    private static String imeiCache;

    @SuppressLint("MissingPermission")
    public static String getImei() {
        if (!TextUtils.isEmpty(imeiCache)) {
            return imeiCache;
        }
        try {
            TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            imeiCache = manager.getDeviceId();
        } catch (Throwable e) {
        }
        String device = imeiCache == null ? "" : imeiCache;
        return device;
    }

    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Logger.debug(logTag, "getAndroidId  " + androidId);
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    private static String googleAdIdCache;

    private static String getGoogleAdId() {
        if (!TextUtils.isEmpty(googleAdIdCache)) {
            return googleAdIdCache;
        }
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getContext());
            if (idInfo != null) {
                googleAdIdCache = idInfo.getId();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        Logger.debug(logTag, "getGoogleAdId  " + googleAdIdCache);
        if (googleAdIdCache == null) {
            googleAdIdCache = "";
        }
        return googleAdIdCache;
    }

    private static String providerIdCache;

    private static String getProviderId() {
        if (TextUtils.isEmpty(providerIdCache)) {
            providerIdCache = AcbAdsProvider.getUuid();
        }
        return providerIdCache;
    }

    private static IdentifierInfo identifierCache;

    private static IdentifierInfo getIdentifier() {
        if (identifierCache == null) {
            identifierCache = new IdentifierInfo();
        }

        if (TextUtils.isEmpty(identifierCache.identifier)) {
            identifierCache.identifier = getGoogleAdId();
            identifierCache.identifierType = "0";
        }

        if (TextUtils.isEmpty(identifierCache.identifier)) {
            identifierCache.identifier = getImei();
            identifierCache.identifierType = "1";
        }

        if (TextUtils.isEmpty(identifierCache.identifier)) {
            identifierCache.identifier = getAndroidId();
            identifierCache.identifierType = "2";
        }

        if (TextUtils.isEmpty(identifierCache.identifier)) {
            identifierCache.identifier = getProviderId();
            identifierCache.identifierType = "3";
        }

        return identifierCache;
    }

    private static class IdentifierInfo {
        public String identifier = "";
        public String identifierType = "-1"; // 0:google ad id  1:imei  2:androidid 3:provider id
    }

    private static String getCpuInfo() {
        String value = "";
        try {
            Class props = Class.forName("android.os.SystemProperties");
            Method getStr = props.getMethod("get", String.class);
            value = (String) (getStr.invoke(props, "ro.board.platform"));
        } catch (Throwable e) {
        }
        Logger.debug(logTag, "getCpuInfo  " + value);
        if (value == null) {
            value = "";
        }
        return value;

    }

    private static String getMemInfo() {
        String value = "";
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String line = br.readLine();
            String[] values = line.replace(" ", "").split(":");
            Logger.debug(logTag, "---" + values[1]);
            value = values[1];
            br.close();
        } catch (Throwable e) {
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private static String getScreenSize() {
        WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        Logger.debug(logTag, "getScreen  " + screenHeight + "x" + screenWidth);

        return screenHeight + "x" + screenWidth;
    }

    private static String simOperatorCache;

    @SuppressLint("MissingPermission")
    private static String getSimOperator() {
        if (!TextUtils.isEmpty(simOperatorCache)) {
            return simOperatorCache;
        }
        try {
            TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            simOperatorCache = manager.getSimOperator();
        } catch (Throwable ignore) {

        }
        String value = simOperatorCache == null ? "" : simOperatorCache;

        return value;
    }

    private static String getBluetoothMac() {
        String mac = "";

        try {
            Class props = Class.forName("android.os.SystemProperties");
            Method getStr = props.getMethod("get", String.class);
            mac = (String) (getStr.invoke(props, "ro.boot.btmacaddr"));
        } catch (Throwable e) {
        }
        if (TextUtils.isEmpty(mac)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // 通过反射获取 蓝牙mac地址
            try {
                Field field = BluetoothAdapter.class.getDeclaredField("mService");
                // 参数值为true，禁用访问控制检查
                field.setAccessible(true);
                Object bluetoothManagerService = field.get(bluetoothAdapter);
                Method method = bluetoothManagerService.getClass().getMethod("getAddress");

                mac = method.invoke(bluetoothManagerService).toString();

            } catch (Throwable e) {
            }

        }
        Logger.debug(logTag, "getBluetoothMac  " + mac);
        if (mac == null) {
            mac = "";
        }
        return mac;
    }

    private static String getSerialNumber() {
        String value = "";
        try {
            Class props = Class.forName("android.os.SystemProperties");
            Method getStr = props.getMethod("get", String.class);
            value = (String) (getStr.invoke(props, "ro.boot.serialno"));
        } catch (Throwable e) {
        }
        Logger.debug(logTag, "getSerial  " + value);

        if (value == null) {
            value = "";
        }
        return value;
    }
}
