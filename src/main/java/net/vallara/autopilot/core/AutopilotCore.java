package net.vallara.autopilot.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.EventLogger;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfig;
import net.vallara.autopilot.utils.ProviderUtils;

/**
 * The app's side of the SDK: reads topic configs from AutopilotProvider and hands events to it.
 * A null account id means the default account.
 */
public class AutopilotCore {
    private final Context context;

    public AutopilotCore(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    public TopicImpl getTopic(@Nullable String accountId, @NonNull String topicId) {
        return new TopicImpl(context, this, accountId, topicId);
    }

    /**
     * The topic's current variation, or null when the provider has none for it.
     */
    @Nullable
    TopicConfig getTopicConfig(@Nullable String accountId, @NonNull String topicId) {
        Bundle extras = new Bundle();
        putAccountId(extras, accountId);
        extras.putString("EXTRA_KEY_TOPIC_ID", topicId);
        Bundle result = ProviderUtils.callProvider(context, AutopilotProvider.getAuthorityUri(context), "CALL_GET_TOPIC_CONFIG", null, extras);
        result.setClassLoader(TopicConfig.class.getClassLoader());
        return result.getParcelable("EXTRA_KEY_TOPIC_CONFIG");
    }

    void logEvent(@Nullable String accountId, @NonNull AutopilotEvent event) {
        Bundle extras = new Bundle();
        putAccountId(extras, accountId);
        extras.putParcelable("EXTRA_KEY_EVENT", event);
        ProviderUtils.callProviderAsync(context, AutopilotProvider.getAuthority(context), "CALL_LOG_EVENT", null, extras);
    }

    @NonNull
    public EventLogger getEventLogger(@Nullable final String accountId) {
        return new EventLogger() {
            /**
             * Events go to the provider as they are logged; nothing is held back here.
             */
            @Override
            public void flush() {
            }

            @Override
            public void logEvent(@NonNull String event) {
                logEvent(event, null);
            }

            @Override
            public void logEvent(@NonNull String event, @Nullable Double value) {
                AutopilotCore.this.logEvent(accountId, AutopilotEvent.newAppEventBuilder(event).setValue(value).build());
            }
        };
    }

    private static void putAccountId(Bundle extras, @Nullable String accountId) {
        if (!TextUtils.isEmpty(accountId)) {
            extras.putString("EXTRA_KEY_ACCOUNT_ID", accountId);
        }
    }
}
