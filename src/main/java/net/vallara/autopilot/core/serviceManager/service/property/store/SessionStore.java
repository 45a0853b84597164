/*
 * Abstract cacheable store that backs DeviceInfoService. It holds the client info view, the
 * service metadata list and an upgrade flag. It also hands out an editor whose setters return the
 * editor for chaining and whose commit ends the batch.
 */
package net.vallara.autopilot.core.serviceManager.service.property.store;

import androidx.annotation.NonNull;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.service.isolated.property.UserPropertyMeta;
import net.vallara.autopilot.core.serviceManager.service.property.ClientInfo;

public abstract class SessionStore extends CacheableService {
    @NonNull
    public abstract ClientInfo getClientInfo();

    /**
     * When true, DeviceInfoService writes the install-time fields: upgrade flag, segment, session
     * id, package, platform, consent and ids.
     */
    public abstract boolean isUpgrade();

    public abstract List<UserPropertyMeta> getServices();

    /**
     * onConfigReady calls this only with a non-null list of routing entries.
     */
    public abstract void setServices(List<UserPropertyMeta> services);

    @NonNull
    public abstract SessionStoreEditor getEditor();

    public interface SessionStoreEditor {
        SessionStoreEditor setGdprStatus(int status);

        /**
         * Receives the default time zone's raw offset in seconds.
         */
        SessionStoreEditor setTimeZoneOffset(long offset);

        /**
         * DeviceInfoService passes the stored installation uuid here, not the Google id.
         */
        SessionStoreEditor setAdvertisingId(String advertisingId);

        SessionStoreEditor setUpgradeFlag(boolean value);

        void commit();

        /**
         * onConfigReady passes the routing section's version here.
         */
        SessionStoreEditor setSessionCount(int sessionCount);

        SessionStoreEditor setSessionId(String id);

        /**
         * Receives a stored segment or a random value from 0 to 99.
         */
        SessionStoreEditor setSegment(int segment);

        /**
         * Receives the SDK version in CN mode, or any value a caller of the wrapper editor
         * supplies.
         */
        SessionStoreEditor setUserId(String id);

        /**
         * Width and height arrive in density-independent units, such as 360 for 1080 px at 480
         * dpi.
         */
        SessionStoreEditor setScreenWidth(int width);

        SessionStoreEditor setPackageName(String packageName);

        SessionStoreEditor setScreenHeight(int height);

        SessionStoreEditor setSdkPlatform(String platform);

        SessionStoreEditor setInstallationId(String id);

        SessionStoreEditor setOsVersion(String osVersion);

        SessionStoreEditor setAppName(String appName);

        SessionStoreEditor setDeviceModel(String deviceModel);

        SessionStoreEditor setDeviceBrand(String deviceBrand);

        SessionStoreEditor setLocale(String locale);

        /**
         * onConfigReady passes the routing section's name here.
         */
        SessionStoreEditor setCustomerId(String customerId);

        /**
         * Written in a separate commit once the background fetch returns a non-empty id.
         */
        SessionStoreEditor setGoogleAdvertisingId(String googleAdvertisingId);

        /**
         * fillLocale passes the language tag from AppUtils here.
         */
        SessionStoreEditor setTimeZone(String timeZone);

        SessionStoreEditor setCountryCode(String countryCode);

        SessionStoreEditor setSimCountry(String simCountry);
    }
}
