/*
 * Loads the bundled SDK config from an asset named in the manifest meta-data and runs up to three
 * tasks on it. The constructor reads the file name once. update parses the asset, runs
 * UpgradeUpdater when the stored config version differs from the app's version code, and generates
 * local cases in debuggable builds or on first launch. It then verifies asset checksums in
 * debuggable builds only. The listener, topic registry and provider registry passed in are shared
 * by these tasks, so every generated case reaches the same callback.
 */
package net.vallara.autopilot.core.serviceManager.service.config.local;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceSession;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.configupdate.provider.ProviderRegistry;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.AppInfoUtils;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.Logger;

public final class LocalConfigUpdater {

    @NonNull
    private final Context context;

    @NonNull
    private final ConfigCallback listener;

    @NonNull
    private final DeviceSession deviceInfo;

    @NonNull
    private final TopicRegistry configSource;

    @NonNull
    private final AccountInfo appInfo;

    @NonNull
    private final PrefsStore sdkStatus;

    @NonNull
    private final ProviderRegistry caseFilter;

    /**
     * Stays null when the meta-data lookup fails; an assertion is reported, but construction still
     * completes.
     */
    private String configFileName;

    public LocalConfigUpdater(@NonNull Context context, @NonNull ConfigCallback listener, @NonNull DeviceSession deviceInfo, @NonNull TopicRegistry configSource,
        @NonNull AccountInfo appInfo, @NonNull PrefsStore sdkStatus, @NonNull ProviderRegistry caseFilter) {
        this.context = context;
        this.listener = listener;
        this.deviceInfo = deviceInfo;
        this.configSource = configSource;
        this.appInfo = appInfo;
        this.sdkStatus = sdkStatus;
        this.caseFilter = caseFilter;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // ApplicationInfo.metaData is null when the manifest declares no meta-data. The
            // resulting NullPointerException is caught by the RuntimeException branch and only
            // logged.
            configFileName = applicationInfo.metaData.getString("net.vallara.autopilot.SDKConfigFileName");
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.debug("LocalConfigUpdateMgr ", "Get configFileName from AndroidManifest.xml failed : " + e.toString());
        }

        if (TextUtils.isEmpty(configFileName)) {
            Assertions.reportAssertion(context, "LocalConfigUpdateMgr net.vallara.autopilot.SDKConfigFileName is not defined in AndroidManifest.xml");
        }
    }

    private JsonObject loadDefaultConfig(String fileName) {
        // A null result, for an unreadable or unparsable asset, is reported as a bug and makes
        // update stop before any task runs.
        JsonObject configJson = JsonUtils.readJsonFromAssets(context, fileName);
        if (configJson == null) {
            Assertions.reportBug(context, "LocalConfigUpdateMgr defaultConfig config parse failed!");
            return null;
        }
        return configJson;
    }

    private UpgradeUpdater createUpdateTask(JsonObject config) {
        return new UpgradeUpdater(context, configSource, listener, config, caseFilter);
    }

    private AssetChecksumVerifier createAssetTask(JsonObject config) {
        return new AssetChecksumVerifier(context, config);
    }

    private LocalCaseGenerator createLocalCasesTask(JsonObject config) {
        return new LocalCaseGenerator(context, deviceInfo, sdkStatus, listener, configSource, appInfo, config, caseFilter);
    }

    public void update() {
        final boolean isDebuggable = AppUtils.isDebuggable(context);
        JsonObject defaultConfig = loadDefaultConfig(configFileName);
        if (defaultConfig == null) {
            return;
        }

        final long configVersion = sdkStatus.getConfigVersion();
        // The upgrade runs on any difference, not only on an increase. For example, stored 41 with
        // version code 42 runs it, and equal values skip it.
        if (configVersion != AppInfoUtils.getVersionCode(context)) {
            createUpdateTask(defaultConfig).upgradeFromAsset();
        }

        // Generate local cases after the default config update
        if (isDebuggable || sdkStatus.isFirstLaunch()) {
            // Outside debuggable builds this runs only when isFirstLaunch is true, so later
            // launches deliver no local cases from here.
            createLocalCasesTask(defaultConfig).generate();
        }

        if (isDebuggable) {
            // Runs last and only reports assertions, so it has no effect on the configs already
            // delivered to the listener.
            createAssetTask(defaultConfig).verify();
        }
    }
}
