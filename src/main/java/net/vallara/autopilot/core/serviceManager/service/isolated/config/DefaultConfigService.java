/*
 * Builds the configuration service from two sources: a per-topic user property store it creates
 * and initializes, and the DeviceSession service that holds client info. shouldInit wires these up
 * in order, carries over values from an older shared-preferences store when the session channel
 * compares below the version shown, then fills first-run fields and commits. getConfig reads
 * through MergedServiceConfig and getEditor writes through EditorImpl, and both depend on
 * shouldInit having returned true.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.service.isolated.property.IsolatedUserPropertyService;
import net.vallara.autopilot.core.serviceManager.service.isolated.property.UserPropertyServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.property.VersionedUserProperty;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceSession;
import net.vallara.autopilot.utils.AppInfoUtils;

public class DefaultConfigService extends ConfigService {
    /**
     * Supplies client info for reads and the device-session editor for writes; it is set first in
     * shouldInit and stays set even if a later step fails.
     */
    private DeviceSession configManager;
    private UserPropertyServiceBase configStore;

    /**
     * Returns false at the first missing dependency or failed store init. The order matters:
     * setMetas needs the DeviceSession, and the migration and first-run steps need the session
     * service.
     */
    @Override
    protected boolean shouldInit() {
        configManager = getService(DeviceSession.class);
        if (configManager == null) {
            return false;
        }

        configStore = new IsolatedUserPropertyService();
        if (!configStore.init(context, getTopic())) {
            return false;
        }
        configStore.setMetas(configManager.getServices());

        SessionServiceBase sessionService = getService(SessionServiceBase.class);
        if (sessionService == null) {
            return false;
        }

        // One editor collects both the migration edits and the first-run edits, so the single
        // commit at the end persists them together.
        UserPropertyServiceBase.UserPropertyEditor storeEditor = configStore.getEditor();

        // merge version less than 6.2.0 config store
        if (AppInfoUtils.compareVersionPrefix(sessionService.getChannel(), "6.2.0", 3) < 0) {
            SharedPreferences oldStore = context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
            // The legacy flag can only clear the new-initial-user flag; a missing or false legacy
            // value leaves the store unchanged.
            if (oldStore.getBoolean("prefs_key_is_new_initial_user", false)) {
                storeEditor.setNewInitialUser(false);
            }

            VersionedUserProperty property = VersionedUserProperty.load(context);
            storeEditor.setUserProperty(property);
        }

        if (configStore.needsInitialization()) {
            boolean isFirstSession = sessionService.isFirstSession();
            boolean isDebugMode = configManager.getClientInfo().isTestMode();
            // The install version is recorded only on a first session outside test mode.
            if (isFirstSession && !isDebugMode) {
                storeEditor.setInstallAppVersion(AppInfoUtils.getVersionName(context));
            }
            storeEditor.setAccountId(getTopic().getName());
            storeEditor.markInitialized();
        }

        storeEditor.commit();
        return true;
    }

    /**
     * Builds a new merged view on each call over the store's provider and the client info.
     */
    @NonNull
    @Override
    public ServiceConfig getConfig() {
        return new MergedServiceConfig(configStore.getStore(), configManager.getClientInfo());
    }

    /**
     * Each call pairs the editors currently returned by the store and by DeviceSession.
     */
    @NonNull
    @Override
    public ConfigEditor getEditor() {
        return new EditorImpl(configStore.getEditor(), configManager.getEditor());
    }

    /**
     * Routes each ConfigEditor call to one of two editors. Typed puts and setEnabled go to the
     * user property editor. remove and removeKey write their key argument as the advertising id
     * and the user id on the device session editor.
     */
    public static class EditorImpl implements ConfigEditor {
        @NonNull
        private final UserPropertyServiceBase.UserPropertyEditor storeEditor;
        @NonNull
        private final DeviceSession.DeviceSessionEditor managerEditor;

        EditorImpl(@NonNull UserPropertyServiceBase.UserPropertyEditor storeEditor,
                   @NonNull DeviceSession.DeviceSessionEditor managerEditor) {
            this.storeEditor = storeEditor;
            this.managerEditor = managerEditor;
        }

        @NonNull
        @Override
        public ConfigEditor setEnabled(boolean enabled) {
            storeEditor.setNewInitialUser(enabled);
            return this;
        }

        @NonNull
        @Override
        public ConfigEditor remove(String key) {
            managerEditor.setAdvertisingId(key);
            return this;
        }

        @NonNull
        @Override
        public ConfigEditor putDouble(String key, double value) {
            storeEditor.putDouble(key, value);
            return this;
        }

        @NonNull
        @Override
        public ConfigEditor removeKey(String key) {
            managerEditor.setUserId(key);
            return this;
        }

        @NonNull
        @Override
        public ConfigEditor putInt(String key, int value) {
            storeEditor.putInt(key, value);
            return this;
        }

        @NonNull
        @Override
        public ConfigEditor putString(String key, String value) {
            storeEditor.putString(key, value);
            return this;
        }

        @NonNull
        @Override
        public ConfigEditor putBoolean(String key, boolean value) {
            storeEditor.putBoolean(key, value);
            return this;
        }

        /**
         * Commits the property store editor first, then the device session editor.
         */
        @Override
        public void apply() {
            storeEditor.commit();
            managerEditor.commit();
        }
    }
}
