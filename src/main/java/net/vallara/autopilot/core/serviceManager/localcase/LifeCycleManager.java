package net.vallara.autopilot.core.serviceManager.localcase;

import net.vallara.autopilot.core.serviceManager.topiccase.TopicCaseModelImpl;

/**
 * Base type for local topic cases; it adds nothing to TopicCaseModelImpl.
 */
public abstract class LifeCycleManager extends TopicCaseModelImpl {
}
