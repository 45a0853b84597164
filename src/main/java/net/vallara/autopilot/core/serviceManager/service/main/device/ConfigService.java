package net.vallara.autopilot.core.serviceManager.service.main.device;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.Set;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.serviceManager.service.userproperty.SharedPrefsUserPropertyService;
import net.vallara.autopilot.core.serviceManager.service.userproperty.UserPropertyService;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionForegroundListener;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;

/**
 * Keeps device identifiers in a prefs-backed store and rewrites the IMEIs each time the session
 * comes to the foreground.
 */
public class ConfigService extends ConfigServiceBase implements SessionForegroundListener {

    private UserPropertyService configStore;

    @Override
    protected boolean shouldInit() {
        configStore = new SharedPrefsUserPropertyService();
        // The store is keyed by getTopic(). If it cannot init, this service fails init and
        // registers no listener.
        if (!configStore.init(context, getTopic())) {
            return false;
        }

        SessionService sessionService = getService(SessionService.class);
        if (sessionService == null) {
            return false;
        }

        sessionService.addSessionForegroundListener(this);

        UserPropertyService.Editor editor = configStore.edit();

        // MAC and Android ID are written once per init; IMEIs are rewritten on every foreground.
        editor.setMacAddress(DeviceIds.getDeviceMac(context));
        editor.setAndroidId(DeviceIds.getAndroidId(context));
        applyDeviceIds(editor);
        // The OAID lookup can block (the MSA path waits up to one second), so it runs as a posted
        // task and writes in its own edit.
        scheduleOaidReport();

        editor.apply();
        return true;
    }

    @NonNull
    @Override
    public ConfigValues getConfig() {
        return configStore.getReader();
    }

    @Override
    public void onSessionForeground() {
        UserPropertyService.Editor editor = configStore.edit();
        applyDeviceIds(editor);
        editor.apply();
    }

    private void applyDeviceIds(UserPropertyService.Editor editor) {
        Pair<String, Set<String>> pair = DeviceIds.collectDeviceIds(context);
        editor.setPrimaryImei(pair.first);
        editor.setOtherImeis(pair.second);
    }

    private void scheduleOaidReport() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String oaid = DeviceIds.getOaid(context);
                // An empty OAID leaves any earlier stored value in place.
                if (!TextUtils.isEmpty(oaid)) {
                    configStore.edit()
                            .setOaid(oaid)
                            .apply();
                }
            }
        };
        // With no config URL stored yet, the lookup is posted with a delay instead of at once.
        if (TextUtils.isEmpty(getConfig().getConfigUrl())) {
            TaskRunner.postDelayed(r);
        } else {
            TaskRunner.post(r);
        }
    }
}
