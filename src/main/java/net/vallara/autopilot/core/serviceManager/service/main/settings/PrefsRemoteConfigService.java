package net.vallara.autopilot.core.serviceManager.service.main.settings;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceSettings;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.ServerConfig;

/**
 * Copies remote settings into prefs and serves them back with built-in defaults. Endpoint
 * overrides take effect only in debuggable builds.
 */
public final class PrefsRemoteConfigService extends AccountInfo implements ConfigCallback {

    private PrefsStore prefs;

    @Override
    public void onConfigReady(ServiceConfig serviceConfig) {
        // A config with no settings leaves every stored value as it was; it does not clear them.
        ServiceSettings settings = serviceConfig.getSettings();
        if (settings == null) {
            return;
        }
        // Each field below follows one rule: a null value removes its key so the getter falls back
        // to its default, and a non-null value replaces it. All edits land together on apply().
        PrefsStore.PrefsEditor editor = prefs.edit();

        if (settings.getMaxEvents() == null) {
            editor.remove("prefs_key_custom_audience_changed_get_interval");
        } else {
            editor.putInt("prefs_key_custom_audience_changed_get_interval", settings.getMaxEvents());
        }

        if (settings.getMaxTopics() == null) {
            editor.remove("prefs_key_connectivity_status_changed_get_interval");
        } else {
            editor.putInt("prefs_key_connectivity_status_changed_get_interval", settings.getMaxTopics());
        }

        if (settings.getRetryCount() == null) {
            editor.remove("prefs_key_timer_get_interval");
        } else {
            editor.putInt("prefs_key_timer_get_interval", settings.getRetryCount());
        }

        if (settings.getTimeout() == null) {
            editor.remove("prefs_key_session_end_delay");
        } else {
            editor.putInt("prefs_key_session_end_delay", settings.getTimeout());
        }

        if (settings.getEnabled() == null) {
            editor.remove("prefs_key_is_support_languages");
        } else {
            editor.putBoolean("prefs_key_is_support_languages", settings.getEnabled());
        }

        if (settings.getBatchSize() == null) {
            editor.remove("prefs_key_rtot_popup_get_interval");
        } else {
            editor.putInt("prefs_key_rtot_popup_get_interval", settings.getBatchSize());
        }

        if (settings.getInterval() == null) {
            editor.remove("prefs_key_one_time_get_interval");
        } else {
            editor.putInt("prefs_key_one_time_get_interval", settings.getInterval());
        }

        if (settings.getLimit() == null) {
            editor.remove("prefs_key_objects_get_interval");
        } else {
            editor.putInt("prefs_key_objects_get_interval", settings.getLimit());
        }

        // URL overrides are written only in debuggable builds. In other builds, stored URLs are
        // left alone, and the URL getters ignore them anyway.
        if (AppUtils.isDebuggable(context)) {
            // An empty or null endpoint clears both download overrides. A non-empty one sets the
            // remote-config and objects download URLs to the same value.
            if (TextUtils.isEmpty(settings.getEndpoint())) {
                editor.remove("prefs_key_remote_config_download_url");
                editor.remove("prefs_key_objects_download_url");
            } else {
                editor.putString("prefs_key_remote_config_download_url", settings.getEndpoint());
                editor.putString("prefs_key_objects_download_url", settings.getEndpoint());
            }

            // The token value is stored as both upload URLs, and an empty one clears both.
            if (TextUtils.isEmpty(settings.getToken())) {
                editor.remove("prefs_key_remote_config_upload_url");
                editor.remove("prefs_key_objects_upload_url");
            } else {
                editor.putString("prefs_key_remote_config_upload_url", settings.getToken());
                editor.putString("prefs_key_objects_upload_url", settings.getToken());
            }
        }

        editor.apply();
    }

    @Override
    protected boolean shouldInit() {
        // Init fails without a PrefsStore. Every getter below dereferences prefs, so none may run
        // before a successful init.
        prefs = getService(PrefsStore.class);
        return prefs != null;
    }

    @Override
    public int getCustomAudienceChangedInterval() {
        // The default is used when the key is absent, meaning it was never set or was removed
        // because the remote value was null.
        return prefs.getInt("prefs_key_custom_audience_changed_get_interval", 300);
    }

    @Override
    public int getConnectivityStatusChangedInterval() {
        return prefs.getInt("prefs_key_connectivity_status_changed_get_interval", 300);
    }

    @Override
    public int getTimerInterval() {
        return prefs.getInt("prefs_key_timer_get_interval", 3600);
    }

    @Override
    public int getSessionEndDelay() {
        return prefs.getInt("prefs_key_session_end_delay", 10);
    }

    @Override
    public boolean isSupportLanguages() {
        return prefs.getBoolean("prefs_key_is_support_languages", false);
    }

    @Override
    public int getRtotPopupInterval() {
        return prefs.getInt("prefs_key_rtot_popup_get_interval", 3600);
    }

    @Override
    public int getOneTimeInterval() {
        return prefs.getInt("prefs_key_one_time_get_interval", 3600);
    }

    @Override
    public int getObjectsInterval() {
        return prefs.getInt("prefs_key_objects_get_interval", 3600);
    }

    @NonNull
    @Override
    public String getRemoteConfigDownloadUrl() {
        // The default URL is rebuilt on every call, e.g. base "X" gives "X/autopilot/v5/get".
        String value = ServerConfig.getBaseUrl() + "/autopilot/v5/get";
        // A stored override wins only in debuggable builds; other builds always return the built
        // URL.
        if (AppUtils.isDebuggable(context)) {
            return prefs.getString("prefs_key_remote_config_download_url", value);
        } else {
            return value;
        }
    }

    @NonNull
    @Override
    public String getRemoteConfigUploadUrl() {
        String value = ServerConfig.getOrsUrl() + "/autopilot/v5/submit";
        if (AppUtils.isDebuggable(context)) {
            return prefs.getString("prefs_key_remote_config_upload_url", value);
        } else {
            return value;
        }
    }

    @NonNull
    @Override
    public String getObjectsDownloadUrl() {
        // The objects URLs use their own ServerConfig hosts with the same get/submit paths as the
        // remote-config URLs.
        String up = ServerConfig.getObUrl();
        String value = up + "/autopilot/v5/get";
        if (AppUtils.isDebuggable(context)) {
            return prefs.getString("prefs_key_objects_download_url", value);
        } else {
            return value;
        }
    }

    @NonNull
    @Override
    public String getObjectsUploadUrl() {
        String value = ServerConfig.getObSuUrl() + "/autopilot/v5/submit";
        if (AppUtils.isDebuggable(context)) {
            return prefs.getString("prefs_key_objects_upload_url", value);
        } else {
            return value;
        }
    }
}
