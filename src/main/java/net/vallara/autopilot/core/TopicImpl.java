package net.vallara.autopilot.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.ConfigStore;
import net.vallara.autopilot.FileSource;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfig;

/**
 * One topic of one account. Each read asks the provider for the topic's current variation and
 * falls back to the default when there is none; actions are logged as topic events.
 */
public class TopicImpl implements ConfigStore {
    private final Context context;
    private final AutopilotCore core;
    @Nullable
    private final String accountId;
    private final String topicId;

    TopicImpl(Context context, AutopilotCore core, @Nullable String accountId, String topicId) {
        this.context = context;
        this.core = core;
        this.accountId = accountId;
        this.topicId = topicId;
    }

    @Override
    public double getDouble(@NonNull String valueName, double defaultValue) {
        TopicConfig config = core.getTopicConfig(accountId, topicId);
        return config != null ? config.getDouble(context, valueName, defaultValue) : defaultValue;
    }

    @Override
    public boolean getBoolean(@NonNull String valueName, boolean defaultValue) {
        TopicConfig config = core.getTopicConfig(accountId, topicId);
        return config != null ? config.getBoolean(context, valueName, defaultValue) : defaultValue;
    }

    @Nullable
    @Override
    public String getString(@NonNull String valueName, @Nullable String defaultValue) {
        TopicConfig config = core.getTopicConfig(accountId, topicId);
        return config != null ? config.getString(context, valueName, defaultValue) : defaultValue;
    }

    @Nullable
    @Override
    public FileSource getFileSource(@NonNull String valueName) {
        TopicConfig config = core.getTopicConfig(accountId, topicId);
        return config != null ? config.getResource(context, valueName) : null;
    }

    /**
     * Logs the action as an event of this topic, with the value when there is one.
     */
    @Override
    public void setValue(@NonNull String action, @Nullable Double fraction) {
        core.logEvent(accountId, AutopilotEvent.newTopicEventBuilder(topicId, action).setValue(fraction).build());
    }

    /**
     * Logs the action as an event of this topic, without a value.
     */
    @Override
    public void remove(@NonNull String action) {
        setValue(action, null);
    }

    public void trigger(@NonNull String event) {
        setValue(event, null);
    }
}
