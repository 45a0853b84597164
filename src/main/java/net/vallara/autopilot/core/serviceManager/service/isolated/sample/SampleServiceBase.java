/*
 * Abstract sampling contract, also a ConfigCallback, that answers whether app or topic events are
 * enabled and whether a sampling state exists.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.sample;

import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;

public abstract class SampleServiceBase extends ManagedService implements ConfigCallback {
    public abstract boolean isEventEnabled(String eventName);

    public abstract boolean isTopicEventEnabled(String topicName, String eventName);

    public abstract boolean isSampleConfigured();

    public abstract boolean isNotSampleUser();

}
