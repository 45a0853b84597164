package net.vallara.autopilot.core;

import android.content.Context;

import androidx.annotation.NonNull;

import net.vallara.autopilot.AccountManager;
import net.vallara.autopilot.ConfigStore;

/**
 * The topics of the account named by scope.
 */
public class AccountManagerImpl implements AccountManager {
    private final AutopilotCore core;
    private final String scope;

    public AccountManagerImpl(@NonNull Context context, @NonNull AutopilotCore core, @NonNull String scope) {
        this.core = core;
        this.scope = scope;
    }

    @NonNull
    @Override
    public ConfigStore getConfig(@NonNull String configKey) {
        return core.getTopic(scope, configKey);
    }
}
