package net.vallara.autopilot.core.serviceManager.service.main.device;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.Service2;

/**
 * Base for the service exposing current ConfigValues; getConfig() must never return null.
 */
public abstract class ConfigServiceBase extends Service2 {
    @NonNull
    public abstract ConfigValues getConfig();
}
