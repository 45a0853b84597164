package net.vallara.autopilot.core.serviceManager.service.main.device;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.ManagedService;

/**
 * Base for the service exposing current ConfigValues; getConfig() must never return null.
 */
public abstract class ConfigServiceBase extends ManagedService {
    @NonNull
    public abstract ConfigValues getConfig();
}
