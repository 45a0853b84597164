package net.vallara.autopilot.core.serviceManager.service.isolated.config2;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.ManagedService;

/**
 * A ManagedService whose retry count and topic list are set from outside.
 */
public abstract class IsolatedService extends ManagedService {
    public abstract void setRetryCount(int retryCount);

    public abstract void setTopics(List<String> topics);
}
