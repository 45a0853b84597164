/*
 * Abstract managed service that hands out a read view (ServiceConfig) and a chainable ConfigEditor
 * whose setters return the editor itself; in DefaultConfigService no staged edit is committed
 * until apply runs.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.ManagedService;

public abstract class ConfigService extends ManagedService {

    @NonNull
    public abstract ServiceConfig getConfig();
    @NonNull
    public abstract ConfigEditor getEditor();

    public interface ConfigEditor {
        @NonNull
        ConfigEditor setEnabled(boolean enabled);

        @NonNull
        ConfigEditor remove(String key);

        @NonNull
        ConfigEditor putDouble(String key, double value);

        @NonNull
        ConfigEditor removeKey(String key);

        @NonNull
        ConfigEditor putInt(String key, int value);

        @NonNull
        ConfigEditor putString(String key, String value);

        @NonNull
        ConfigEditor putBoolean(String key, boolean value);

        /**
         * Ends a chain of edits; DefaultConfigService commits both underlying editors here.
         */
        void apply();
    }
}
