/*
 * Read-only view of client, device and user-property settings handed out by the config service;
 * MergedServiceConfig implements it from ClientInfo and the user property store.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.service.isolated.property.VersionedUserProperty;

public interface ServiceConfig {

    int getEventLimit();

    String getAppId();
    String getAppKey();
    String getAppVersion();
    String getSdkVersion();
    int getPriority();
    String getChannel();
    @NonNull
    String getAccountId();
    boolean isDebug();
    int getEnvironment();
    String getVersion();
    String getBuild();

    String getBrand();
    String getModel();
    String getOsVersion();
    String getCountry();
    String getLanguage();
    String getRegion();
    String getUserId();
    String getDeviceId();
    String getSessionId();
    long getTimestamp();

    @NonNull
    VersionedUserProperty getOverrides();
    /**
     * Its flag goes to the store's new-initial-user lookup; EventLogUploader skips uploading when
     * this returns true.
     */
    boolean checkEnabled(boolean newInitialUser);

    String getUrl();
    int getWidth();
    int getHeight();
    int getDensity();
}
