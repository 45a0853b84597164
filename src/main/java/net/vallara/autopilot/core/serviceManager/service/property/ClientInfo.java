/*
 * Declares the read-only client, device, locale and screen properties that DeviceInfoService
 * exposes through getClientInfo from its session store.
 */
package net.vallara.autopilot.core.serviceManager.service.property;

import androidx.annotation.NonNull;

public interface ClientInfo {
    @NonNull
    String getAppId();

    @NonNull
    String getAppVersion();

    @NonNull
    String getSdkVersion();

    @NonNull
    String getDeviceId();

    @NonNull
    String getUserAgent();

    boolean isTestMode();

    /**
     * DeviceInfoService writes the segment either from the stored preference or as a random value
     * from 0 to 99.
     */
    int getSegment();

    @NonNull
    String getCountryCode();

    int getApiLevel();

    @NonNull
    String getDeviceBrand();

    @NonNull
    String getDeviceModel();

    @NonNull
    String getLocale();

    @NonNull
    String getTimeZoneId();

    @NonNull
    String getCountry();

    @NonNull
    String getLanguage();

    @NonNull
    String getInstallerPackage();

    /**
     * fillLocale writes the raw offset in whole seconds, without daylight saving.
     */
    long getTimeZoneOffset();

    @NonNull
    String getScreenSizeName();

    @NonNull
    String getNetworkOperator();

    @NonNull
    String getSimCountry();

    /**
     * fillScreenMetrics writes the screen size in density-independent units, not pixels.
     */
    int getScreenWidth();

    int getScreenHeight();

    int getDensityDpi();

    int getPlatformType();
}
