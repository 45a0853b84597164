package net.vallara.autopilot.core;

import android.content.Context;

import androidx.annotation.NonNull;

import net.vallara.autopilot.ConfigProvider;
import net.vallara.autopilot.ConfigStore;
import net.vallara.autopilot.EventLogger;

/**
 * The default account's topics and events; the subclass supplies the context and core once it is
 * initialized.
 */
public abstract class BaseAutopilot implements ConfigProvider {

    @NonNull
    protected abstract Context getContext();

    @NonNull
    protected abstract AutopilotCore getCore();

    /**
     * Throws until init has run.
     */
    protected void ensureInitialized() {
        if (getContext() == null) {
            throw new IllegalStateException("Autopilot is not initialized, call init() first");
        }
    }

    @NonNull
    public TopicImpl getTopic(@NonNull String topicId) {
        ensureInitialized();
        return getCore().getTopic(null, topicId);
    }

    @NonNull
    @Override
    public ConfigStore getConfig(@NonNull String configKey) {
        return getTopic(configKey);
    }

    @NonNull
    public EventLogger getEventLogger() {
        ensureInitialized();
        return getCore().getEventLogger(null);
    }
}
