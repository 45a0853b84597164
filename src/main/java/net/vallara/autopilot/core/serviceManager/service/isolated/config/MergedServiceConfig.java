/*
 * Read-only ServiceConfig that combines client details from ClientInfo with per-user values from
 * the property store. Most getters pass straight through to one ClientInfo accessor.
 * getEventLimit, checkEnabled, getOverrides, getSdkVersion and getAccountId read the store, and
 * getEventLimit adds one value from each source. toString merges the two JSON forms, with the
 * store's keys taking precedence.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import net.vallara.autopilot.core.serviceManager.service.isolated.property.UserPropertyProvider;
import net.vallara.autopilot.core.serviceManager.service.isolated.property.VersionedUserProperty;
import net.vallara.autopilot.core.serviceManager.service.property.ClientInfo;

final class MergedServiceConfig implements ServiceConfig {
    /**
     * User property provider; its keys win on clashes in toString.
     */
    private final UserPropertyProvider overrides;
    private final ClientInfo base;

    MergedServiceConfig(UserPropertyProvider overrides, ClientInfo base) {
        this.overrides = overrides;
        this.base = base;
    }

    /**
     * Sum of the client platform type and the stored property version, e.g. platform type 2 and
     * version 3 give 5.
     */
    @Override
    public int getEventLimit() {
        return base.getPlatformType() + overrides.getVersion();
    }

    @Override
    public String getAppId() {
        return base.getAppId();
    }

    /**
     * Returns whatever the store's isNewInitialUser gives for the passed flag.
     */
    @Override
    public boolean checkEnabled(boolean newInitialUser) {
        return overrides.isNewInitialUser(newInitialUser);
    }

    /**
     * Getter names here need not match the ClientInfo accessor they read: this one returns the app
     * version, and each getter below likewise returns exactly the accessor it calls.
     */
    @Override
    public String getAppKey() {
        return base.getAppVersion();
    }

    @Override
    public String getChannel() {
        return base.getSdkVersion();
    }

    @Override
    public String getVersion() {
        return base.getDeviceId();
    }

    @Override
    public String getBuild() {
        return base.getUserAgent();
    }

    @Override
    public boolean isDebug() {
        return base.isTestMode();
    }

    @Override
    public int getEnvironment() {
        return base.getSegment();
    }


    @Override
    public String getRegion() {
        return base.getCountryCode();
    }

    @NonNull
    @Override
    public VersionedUserProperty getOverrides() {
        return overrides.getUserProperty();
    }

    @Override
    public int getPriority() {
        return base.getApiLevel();
    }

    @Override
    public String getUrl() {
        return base.getDeviceBrand();
    }

    @Override
    public String getCountry() {
        return base.getDeviceModel();
    }

    @Override
    public String getLanguage() {
        return base.getLocale();
    }

    @Override
    public String getDeviceId() {
        return base.getTimeZoneId();
    }

    @Override
    public String getUserId() {
        return base.getCountry();
    }

    @Override
    public String getSessionId() {
        return base.getLanguage();
    }

    @Override
    public String getBrand() {
        return base.getInstallerPackage();
    }

    @Override
    public long getTimestamp() {
        return base.getTimeZoneOffset();
    }

    @Override
    public String getModel() {
        return base.getScreenSizeName();
    }

    @Override
    public String getSdkVersion() {
        return overrides.getInstallAppVersion();
    }

    @Override
    public String getOsVersion() {
        return base.getNetworkOperator();
    }

    @Override
    public String getAppVersion() {
        return base.getSimCountry();
    }

    @NonNull
    @Override
    public String getAccountId() {
        return overrides.getAccountId();
    }

    @Override
    public int getWidth() {
        return base.getScreenWidth();
    }

    @Override
    public int getHeight() {
        return base.getScreenHeight();
    }

    @Override
    public int getDensity() {
        return base.getDensityDpi();
    }

    /**
     * Both toString results must parse as JSON objects, or getAsJsonObject throws. Store keys are
     * copied over the client object and replace same-named entries: base {"a":1,"b":2} with
     * overrides {"b":3} yields {"a":1,"b":3}.
     */
    @Override
    public String toString() {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(base.toString()).getAsJsonObject();
        JsonObject updated = parser.parse(overrides.toString()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> item : updated.entrySet()) {
            object.add(item.getKey(), item.getValue());
        }
        return object.toString();
    }
}
