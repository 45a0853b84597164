/*
 * Abstract user-property service. getReader exposes stored values as ConfigValues, and edit
 * returns an Editor whose setters chain and whose apply commits them.
 * SharedPrefsUserPropertyService implements both over SharedPreferences.
 */
package net.vallara.autopilot.core.serviceManager.service.userproperty;

import androidx.annotation.NonNull;

import java.util.Set;

import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.service.main.device.ConfigValues;

public abstract class UserPropertyService extends CacheableService {
    @NonNull
    public abstract Editor edit();

    @NonNull
    public abstract ConfigValues getReader();

    public interface Editor {

        Editor setPrimaryImei(String imei);

        Editor setOtherImeis(Set<String> imeis);

        Editor setOaid(String oaid);

        Editor setAndroidId(String androidId);

        Editor setMacAddress(String macAddress);

        void apply();
    }
}
