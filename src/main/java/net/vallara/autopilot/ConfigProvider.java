/*
 * Contract for fetching one config store by key; the returned store must not be null.
 */
package net.vallara.autopilot;

import androidx.annotation.NonNull;

public interface ConfigProvider {
    @NonNull
    ConfigStore getConfig(@NonNull String configKey);
}
