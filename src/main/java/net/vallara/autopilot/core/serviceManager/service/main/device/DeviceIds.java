package net.vallara.autopilot.core.serviceManager.service.main.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.vallara.autopilot.utils.Logger;

/**
 * Static helpers that read device identifiers. Failures give "", null or an empty collection
 * rather than an exception to the caller.
 */
public class DeviceIds {

    /**
     * 外界调用的收集信息的接口
     */
    @NonNull
    public static Pair<String, Set<String>> collectDeviceIds(Context context) {
        // The primary IMEI is dropped from the full set so it is not reported twice, and null is
        // dropped because the slot-less getDeviceId() may have added it. Example: all {A, B},
        // primary A, others {B}.
        Set<String> allDeviceIds = getAllDeviceIds(context);
        String primaryImei = getImei(context);
        Set<String> otherImeis = new HashSet<String>(allDeviceIds);
        otherImeis.remove(primaryImei);
        otherImeis.remove(null);
        return new Pair<String, Set<String>>(primaryImei, otherImeis);
    }

    /**
     * 获取主IMEI，没有READ_PHONE_STATE权限或获取失败时返回空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @NonNull
    private static String getImei(final @NonNull Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            Logger.debug("IMEI", "No READ_PHONE_STATE permission");
            return "";
        }

        try {
            // On API 26+ getImei() is tried first, and getDeviceId() is the fallback there and on
            // older releases.
            if (Build.VERSION.SDK_INT >= 26) {
                String imei = tm.getImei();
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
            }
            String deviceId = tm.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            return "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 逐SIM卡获取IMEI、MEID和设备id，没有READ_PHONE_STATE权限时返回空集合
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @NonNull
    private static Set<String> getAllDeviceIds(final @NonNull Context context) {
        Set<String> deviceIds = new HashSet<String>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return deviceIds;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            Logger.debug("IMEI", "No READ_PHONE_STATE permission");
            return deviceIds;
        }

        try {
            // A count of 0 (below API 21, or reflection failed) skips every per-slot loop, leaving
            // only the slot-less getDeviceId() below.
            int phoneCount = getPhoneCount(tm);
            // API 26+ calls the per-slot getImei directly; 21–25 looks it up by reflection and
            // gets nothing if it is absent.
            if (Build.VERSION.SDK_INT >= 26) {
                Set<String> imeis = collectIdsByGetter(tm, phoneCount, new SlotIdGetter() {
                    @Override
                    public String getIdForSlot(TelephonyManager telephonyManager, int slotIndex) {
                        return telephonyManager.getImei(slotIndex);
                    }
                });
                deviceIds.addAll(imeis);
            } else if (Build.VERSION.SDK_INT >= 21) {
                Set<String> imeis = collectIdsByMethod(tm, phoneCount, "getImei");
                deviceIds.addAll(imeis);
            }

            // MEIDs are collected only on API 26+, with no reflective path.
            if (Build.VERSION.SDK_INT >= 26) {
                Set<String> meids = collectIdsByGetter(tm, phoneCount, new SlotIdGetter() {
                    @Override
                    public String getIdForSlot(TelephonyManager telephonyManager, int slotIndex) {
                        return telephonyManager.getMeid(slotIndex);
                    }
                });
                deviceIds.addAll(meids);
            }

            // Per-slot getDeviceId is called directly from API 23 and by reflection on 21–22.
            if (Build.VERSION.SDK_INT >= 23) {
                Set<String> deviceIdsSub = collectIdsByGetter(tm, phoneCount, new SlotIdGetter() {
                    @Override
                    public String getIdForSlot(TelephonyManager telephonyManager, int slotIndex) {
                        return telephonyManager.getDeviceId(slotIndex);
                    }
                });
                deviceIds.addAll(deviceIdsSub);
            } else if (Build.VERSION.SDK_INT >= 21) {
                Set<String> deviceIdsSub = collectIdsByMethod(tm, phoneCount, "getDeviceId");
                deviceIds.addAll(deviceIdsSub);
            }

            // The slot-less ID may be null or repeat a slot value; the set drops repeats.
            deviceIds.add(tm.getDeviceId());
            return deviceIds;
        } catch (SecurityException e) {
            return deviceIds;
        }
    }

    /**
     * Lets API-level-specific per-slot TelephonyManager calls share one loop.
     */
    private interface SlotIdGetter {
        String getIdForSlot(TelephonyManager tm, int slotIndex);
    }

    /**
     * Sources are tried until one gives a valid MAC. API 23: interfaces, then sysfs files, then
     * WifiManager. API 24+: interfaces, then WifiManager. Below 23: WifiManager only. Any throw
     * gives "".
     */
    @NonNull
    public static String getDeviceMac(Context context) {
        if (context == null) {
            return "";
        }
        String retValue = "";
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Build.VERSION.SDK_INT == 23) {
                    retValue = getMacFromInterfaces();
                    if (!isValidMac(retValue)) {
                        retValue = getMacFromFiles();
                    }

                    if (!isValidMac(retValue)) {
                        retValue = getWifiMacAddress(context);
                    }
                } else {
                    retValue = getMacFromInterfaces();
                    if (!isValidMac(retValue)) {
                        retValue = getWifiMacAddress(context);
                    }
                }
            } else {
                retValue = getWifiMacAddress(context);
            }
        } catch (Throwable e) {
        }
        // The final check also filters the last source's result, so only a valid MAC or "" is
        // returned.
        return isValidMac(retValue) ? retValue : "";

    }

    @SuppressLint("HardwareIds")
    @NonNull
    public static String getAndroidId(Context context) {
        // Returns "" if the lookup throws.
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return androidId;
    }

    /**
     * Returns "" when no source yields an OAID. It may block on the MSA path.
     */
    @NonNull
    public static String getOaid(Context context) {
        DeviceIdInfo deviceIdInfo = fetchIdInfo(context);
        return deviceIdInfo == null ? "" : deviceIdInfo.getOaid();
    }

    /**
     * 华为设备优先使用HMS广告ID，获取不到时再通过MSA获取OAID
     */
    @Nullable
    private static DeviceIdInfo fetchIdInfo(Context context) {
        try {
            DeviceIdInfo info = null;
            // Manufacturer match ignores case. HMS is tried first, then MSA. Anything thrown gives
            // null.
            if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                info = fetchHuaweiAdId(context);
                if (info == null) {
                    info = fetchOaidFromMsa(context);
                }
            } else {
                info = fetchOaidFromMsa(context);
            }
            return info;
        } catch (Throwable e) {
        }
        return null;
    }

    @Nullable
    private static DeviceIdInfo fetchOaidFromMsa(Context context) throws InterruptedException {
        // The SDK callback may run on another thread, so its result is handed over through a
        // blocking queue.
        final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
        JLibrary.InitEntry(context);
        int initSdkResult = MdidSdkHelper.InitSdk(context, !Logger.isEnabled(), new IIdentifierListener() {
            @Override
            public void OnSupport(boolean b, IdSupplier idSupplier) {
                try {
                    // A null supplier still offers "", which ends the wait early and counts as no
                    // OAID.
                    queue.offer(idSupplier == null ? "" : idSupplier.getOAID());
                } catch (Throwable e) {
                    Logger.error("DeviceUtils", "IIdentifierListener" + e.getMessage());
                }
            }
        });

        // A non-zero init result is only logged; the wait below still runs.
        if (initSdkResult != 0) {
            String errorDesc;
            switch (initSdkResult) {
                case 1008614:
                    errorDesc = "Callback will be executed in a different thread";
                    break;
                case 1008612:
                    errorDesc = "Unsupported device";
                    break;
                case 1008611:
                    errorDesc = "Unsupported manufacturer";
                    break;
                case 1008615:
                    errorDesc = "Reflection call error";
                    break;
                case 1008613:
                    errorDesc = "Error loading configuration file";
                    break;
                default:
                    errorDesc = String.valueOf(initSdkResult);
                    break;
            }
            Logger.warn("DeviceUtils", "fetchMsa " + errorDesc);
        }

        // Waits at most one second. A timeout (null) or empty OAID gives null, so the caller
        // treats it as absent.
        String oaid = queue.poll(1, TimeUnit.SECONDS);
        return TextUtils.isEmpty(oaid) ? null : new DeviceIdInfo(oaid);
    }

    @Nullable
    private static DeviceIdInfo fetchHuaweiAdId(Context context) {
        try {
            // Returns null when the ID is unavailable or the call throws, letting the caller fall
            // back to MSA.
            if (AdvertisingIdClient.isAdvertisingIdAvailable(context)) {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                return new DeviceIdInfo(idInfo.getId(), idInfo.isLimitAdTrackingEnabled());
            }
            return null;
        } catch (Throwable e) {
            Logger.error("DeviceUtils", "Huawei" + e.getMessage());
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    private static String getWifiMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null ) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_DENIED) {
                    return "";
                }
                WifiInfo info = wifi.getConnectionInfo();
                return info.getMacAddress();
            }
            return "";
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Rejects null, empty and one fixed placeholder address.
     */
    private static boolean isValidMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        if (TextUtils.equals(mac, "02:00:00:00:00:00")) {
            return false;
        }
        return true;
    }

    /**
     * Takes the first interface named wlan0 or eth0 in enumeration order, with no preference
     * between them.
     */
    private static String getMacFromInterfaces() {
        try {
            Enumeration<NetworkInterface> interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            NetworkInterface wlan0 = null;
            while (interfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = interfaceEnumeration.nextElement();
                if (("wlan0".equals(networkInterface.getName())) || "eth0".equals(networkInterface.getName())) {
                    wlan0 = networkInterface;
                    break;
                }
            }

            if (wlan0 == null) {
                return "";
            }
            byte[] address = wlan0.getHardwareAddress();
            if ((address == null) || (address.length == 0)) {
                return "";
            }

            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : address) {
                // Each byte gives two uppercase hex digits and a colon; the trailing colon is then
                // dropped and the result lowercased. Example: {0x0A, 0xFF} gives "0A:FF:", then
                // "0a:ff".
                stringBuilder.append(String.format("%02X:", b));
            }

            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }

            return stringBuilder.toString().toLowerCase(Locale.getDefault());
        } catch (Throwable e) {
            return "";
        }
    }

    private static String getMacFromFiles() {
        try {
            // Paths are tried in order; the first valid line wins, and a read error moves on to
            // the next path.
            String[] iFaces = {"/sys/class/net/wlan0/address", "/sys/class/net/eth0/address",
                    "/sys/devices/virtual/net/wlan0/address"};
            String tmpMac = "";
            for (String iFace : iFaces) {
                try {
                    tmpMac = readFirstLine(iFace);

                } catch (Throwable e) {
                }
                if (isValidMac(tmpMac)) {
                    return tmpMac;
                }


            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Returns the first line, "" if the file cannot be opened, or null if the file is empty.
     */
    private static String readFirstLine(String path) {
        FileReader fr = null;
        BufferedReader br = null;
        String valueString = "";
        try {
            fr = new FileReader(path);
            br = new BufferedReader(fr, 1024);
            valueString = br.readLine();

        } catch (Throwable e) {
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (Throwable e) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable e) {
                }
            }
        }
        return valueString;
    }

    /**
     * Reflective lookup of a public method taking a slot index. A missing method or failed invoke
     * ends the loop and keeps IDs found so far; non-string and empty results are skipped.
     */
    private static Set<String> collectIdsByMethod(final TelephonyManager tm, int phoneCount, final String methodName) {
        Set<String> ids = new HashSet<String>();

        try {
            Method method = tm.getClass().getMethod(methodName, int.class);
            method.setAccessible(true);
            for (int index = 0; index < phoneCount; index++) {
                Object result = method.invoke(tm, index);
                if (!(result instanceof String)) {
                    continue;
                }
                if (TextUtils.isEmpty((String) result)) {
                    continue;
                }
                ids.add((String) result);
            }
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return ids;
    }

    @SuppressLint("NewApi")
    private static Set<String> collectIdsByGetter(final TelephonyManager tm, int phoneCount, SlotIdGetter idGetter) {
        Set<String> ids = new HashSet<String>();
        for (int index = 0; index < phoneCount; index++) {
            String slotId = idGetter.getIdForSlot(tm, index);
            if (!TextUtils.isEmpty(slotId)) {
                ids.add(slotId);
            }
        }
        return ids;
    }

    /**
     * Returns 0 below API 21 or when reflection fails, which turns off per-slot collection.
     */
    private static int getPhoneCount(final TelephonyManager tm) {
        if (Build.VERSION.SDK_INT >= 23) {
            return tm.getPhoneCount();
        } else if (Build.VERSION.SDK_INT >= 21) {
            try {
                Method method = tm.getClass().getMethod("getPhoneCount");
                method.setAccessible(true);
                Object o = method.invoke(tm);
                if (o instanceof Integer) {
                    return (int) o;
                }
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return 0;
    }

    /**
     * Holds an OAID plus an optional limit-ad-tracking flag, which is null when built from MSA.
     */
    private static class DeviceIdInfo {
        private final String oaid;
        private final Boolean limitAdTracking;

        private DeviceIdInfo(String oaid) {
            this(oaid, null);
        }

        private DeviceIdInfo(String oaid, Boolean limitAdTracking) {
            this.oaid = oaid;
            this.limitAdTracking = limitAdTracking;
        }

        private String getOaid() {
            return oaid;
        }
    }
}
