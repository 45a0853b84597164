/*
 * Gathers device, app and locale properties into a session store and keeps them current.
 * shouldInit builds a UserPropertyStore, gets PrefsStore and SessionService, registers for
 * foreground events, then calls fillSession. fillSession writes install-time fields only when the
 * store reports an upgrade and writes locale, screen and build fields every time. It then commits
 * and starts a background advertising id fetch whose result is committed later in a separate edit.
 * Foreground events refresh only the locale fields, and onConfigReady copies routing data into the
 * store.
 */
package net.vallara.autopilot.core.serviceManager.service.property;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionForegroundListener;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceSection;
import net.vallara.autopilot.core.serviceManager.service.isolated.property.UserPropertyMeta;
import net.vallara.autopilot.core.serviceManager.service.property.store.SessionStore;
import net.vallara.autopilot.core.serviceManager.service.property.store.SessionStore.SessionStoreEditor;
import net.vallara.autopilot.core.serviceManager.service.property.store.UserPropertyStore;
import net.vallara.autopilot.utils.AppInfoUtils;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.ServerConfig;

public class DeviceInfoService extends DeviceSession implements SessionForegroundListener, ConfigCallback {
    /**
     * Created in shouldInit. Every other method and the ad id callback dereference it, so none may
     * run before init has reached this point.
     */
    private SessionStore sessionStore;
    private PrefsStore sessionDataService;
    /**
     * The id arrives on the background fetch thread. Its commit is re-dispatched through
     * TaskRunner.execute rather than done there. The id is logged only for debuggable builds.
     */
    private AdvertisingIdHelper.AdvertisingIdCallback adIdCallback = new AdvertisingIdHelper.AdvertisingIdCallback() {
        @Override
        public void onAdvertisingIdReceived(final String advertisingId) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    sessionStore.getEditor().setGoogleAdvertisingId(advertisingId).commit();
                    if (AppUtils.isDebuggable(context)) {
                        Logger.debug("Autopilot-UserID", "Advertising_id = " + advertisingId);
                    }
                }
            });
        }
    };

    private static String getSimCountry(Context context) {
        // Uses the typed getSystemService overload from API 23 and the string-name lookup below
        // that. It prefers the SIM country, then the network country, then empty.
        TelephonyManager telephonyManager = (TelephonyManager) (Build.VERSION.SDK_INT >= 23 ? context.getSystemService(TelephonyManager.class) : context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager == null) {
            return "";
        }
        String simCountry = telephonyManager.getSimCountryIso();
        if (!TextUtils.isEmpty(simCountry)) {
            return simCountry;
        }
        String networkCountry = telephonyManager.getNetworkCountryIso();
        if (!TextUtils.isEmpty(networkCountry)) {
            return networkCountry;
        }
        return "";
    }

    /**
     * Converts real pixels to density-independent units as pixels * 160 / densityDpi, truncated.
     * For example, 1080 px at 480 dpi gives 360. Without a WindowManager it leaves both fields
     * unset.
     */
    private void fillScreenMetrics(SessionStoreEditor editor) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        // From API 17, getRealMetrics reports the full display including system bar areas. Older
        // devices only offer the app-usable size.
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            wm.getDefaultDisplay().getMetrics(dm);
        }

        final int screenWidth = (int) (dm.widthPixels * 160.0 / dm.densityDpi);
        final int screenHeight = (int) (dm.heightPixels * 160.0 / dm.densityDpi);

        editor.setScreenWidth(screenWidth);
        editor.setScreenHeight(screenHeight);
    }

    /**
     * isUpgrade is the app-level flag from AutopilotProvider. The store's own isUpgrade decides
     * whether the install-time block below runs at all.
     */
    private void fillSession(boolean isUpgrade) {
        SessionStoreEditor sessionEditor = sessionStore.getEditor();

        if (sessionStore.isUpgrade()) {
            final boolean isNewPackage = sessionDataService.isFirstLaunch();
            SharedPreferences sp = context.getSharedPreferences("PREFS_AUTO_PILOT", 0);
            boolean isUpgradeFromAppVersionWithoutSDK;
            // A stored flag wins. Without one, the flag is true only when the app is an upgrade
            // and PrefsStore reports a first launch.
            if (sp.contains("prefs_key_is_upgrade_from_app_version_without_autopilot")) {
                isUpgradeFromAppVersionWithoutSDK = sp.getBoolean("prefs_key_is_upgrade_from_app_version_without_autopilot", false);
            } else {
                isUpgradeFromAppVersionWithoutSDK = isUpgrade && isNewPackage;
            }
            sessionEditor.setUpgradeFlag(isUpgradeFromAppVersionWithoutSDK);

            int segment;
            if (sp.contains("prefs_key_ap_segment")) {
                segment = sp.getInt("prefs_key_ap_segment", 0);
            } else {
                // Math.random() lies in [0, 1), so this truncates to 0..99. For example, 0.734
                // gives 73.4 and then 73.
                segment = (int) (Math.random() * 100);
            }
            sessionEditor.setSegment(segment);

            // The installation uuid is written through setAdvertisingId, and only when it is
            // non-empty.
            String guid = AutopilotPrefs.getInstallationUuid(context);
            if (!TextUtils.isEmpty(guid)) {
                sessionEditor.setAdvertisingId(guid);
            }

            // A new random session id is written each time this install-time block runs.
            sessionEditor.setSessionId(UUID.randomUUID().toString())
                    .setPackageName(context.getPackageName())
                    .setSdkPlatform("android");

            // 0: no stored consent, 1: granted, 2: denied
            int gdpr;
            if (sp.contains("prefs_key_is_gdpr_consent_granted")) {
                gdpr = sp.getBoolean("prefs_key_is_gdpr_consent_granted", false) ? 1 : 2;
            } else {
                gdpr = 0;
            }
            sessionEditor.setGdprStatus(gdpr);

            // The stored user id goes into setInstallationId, again only when it is non-empty.
            String userId = AutopilotPrefs.getUserId(context);
            if (!TextUtils.isEmpty(userId)) {
                sessionEditor.setInstallationId(userId);
            }
        }

        // Locale, screen and build fields are refreshed on every init, whether or not the block
        // above ran.
        fillLocale(sessionEditor);
        fillScreenMetrics(sessionEditor);

        // In CN server mode, the SDK version read from the store's client info is written through
        // setUserId.
        if (ServerConfig.isCn()) {
            String sdkVersion = getClientInfo().getSdkVersion();
            if (!TextUtils.isEmpty(sdkVersion)) {
                sessionEditor.setUserId(sdkVersion);
            }
        }

        // This single commit applies everything set above, including the install-time fields and
        // the language tag from fillLocale.
        sessionEditor.setOsVersion(JsonUtils.normalize(Build.VERSION.RELEASE))
                .setAppName(AppInfoUtils.getVersionName(context))
                .setDeviceModel(JsonUtils.normalize(Build.MODEL))
                .setDeviceBrand(JsonUtils.normalize(Build.BRAND))
                .setLocale(AppInfoUtils.getMetaDataString(context))
                .commit();

        // Started only after the commit. A missing or failed id writes nothing, so the Google
        // advertising id field keeps whatever value it had.
        AdvertisingIdHelper.fetchAdvertisingId(context, adIdCallback);
    }

    private void fillLocale(SessionStoreEditor sessionEditor) {
        // setTimeZone receives the language tag. getRawOffset is in milliseconds and excludes
        // daylight saving, so UTC+5:30 gives 19800000 / 1000 = 19800 seconds.
        sessionEditor.setTimeZone(AppUtils.getLanguageTag())
                .setCountryCode(Locale.getDefault().getCountry())
                .setSimCountry(getSimCountry(context))
                .setTimeZoneOffset((long) (TimeZone.getDefault().getRawOffset() / 1000));
    }

    @Override
    public void onConfigReady(ServiceConfig config) {
        // Without a routing section, nothing in the store changes.
        ServiceSection routing = config.getRouting();
        if (routing == null) {
            return;
        }

        final List<UserPropertyMeta> services = routing.getEntries();
        // A null entry list leaves the previously stored services in place.
        if (services != null) {
            sessionStore.setServices(services);
        }

        // The routing version is stored as the session count and the routing name as the customer
        // id, committed together.
        sessionStore.getEditor().setSessionCount(routing.getVersion())
                .setCustomerId(routing.getName())
                .commit();
    }

    @Override
    protected boolean shouldInit() {
        // The store must initialise first because fillSession and the listener methods all use it.
        // Any failed step returns false before fillSession runs.
        sessionStore = new UserPropertyStore();
        if (!sessionStore.init(context, getTopic())) {
            return false;
        }

        sessionDataService = getService(PrefsStore.class);
        if (sessionDataService == null) {
            return false;
        }

        SessionService sessionService = getService(SessionService.class);
        if (sessionService == null) {
            return false;
        }
        // The listener is registered before fillSession, so a foreground event may refresh locale
        // fields from here on.
        sessionService.addSessionForegroundListener(this);

        boolean isUpgrade = AutopilotProvider.isAppUpgrade();
        fillSession(isUpgrade);

        return true;
    }

    @Override
    protected void onDestroy() {
        SessionService sessionService = getService(SessionService.class);
        if (sessionService != null) {
            // Unregisters so this destroyed service no longer receives foreground callbacks.
            sessionService.removeSessionForegroundListener(this);
        }
        super.onDestroy();
    }

    @NonNull
    @Override
    public ClientInfo getClientInfo() {
        return sessionStore.getClientInfo();
    }

    @Override
    public void onSessionForeground() {
        // Only the locale, country, SIM and offset fields are rewritten, picking up changes made
        // while the app was away.
        final SessionStoreEditor editor = sessionStore.getEditor();
        fillLocale(editor);
        editor.commit();
    }

    @Override
    public List<UserPropertyMeta> getServices() {
        return sessionStore.getServices();
    }

    @NonNull
    @Override
    public DeviceSessionEditor getEditor() {
        // Each call wraps the store editor, exposing only four setters and commit to other
        // services.
        return new SessionEditorWrapper(sessionStore.getEditor());
    }

    /**
     * Each setter forwards to the store editor and returns the wrapper, so chained calls keep the
     * narrower type.
     */
    private static class SessionEditorWrapper implements DeviceSessionEditor {
        private final SessionStoreEditor editor;

        private SessionEditorWrapper(SessionStoreEditor editor) {
            this.editor = editor;
        }

        @NonNull
        @Override
        public DeviceSessionEditor setGdprStatus(int status) {
            editor.setGdprStatus(status);
            return this;
        }

        @NonNull
        @Override
        public DeviceSessionEditor setInstallationId(String id) {
            editor.setInstallationId(id);
            return this;
        }

        @Override
        public void commit() {
            editor.commit();
        }

        @NonNull
        @Override
        public DeviceSessionEditor setAdvertisingId(String id) {
            editor.setAdvertisingId(id);
            return this;
        }

        @NonNull
        @Override
        public DeviceSessionEditor setUserId(String id) {
            editor.setUserId(id);
            return this;
        }
    }

}
