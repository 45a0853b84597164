package net.vallara.autopilot.core.serviceManager.service.main.device;

import androidx.annotation.NonNull;

import java.util.Set;

/**
 * Read-only view of stored config values; every getter promises a non-null result.
 */
public interface ConfigValues {
    @NonNull
    String getBaseUrl();

    @NonNull
    Set<String> getHosts();

    @NonNull
    String getConfigUrl();

    @NonNull
    String getObjectsUrl();

    @NonNull
    String getSubmitUrl();
}
