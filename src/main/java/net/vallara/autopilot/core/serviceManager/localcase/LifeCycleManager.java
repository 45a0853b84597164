package net.vallara.autopilot.core.serviceManager.localcase;

import net.vallara.autopilot.core.serviceManager.topiccase.TopicCaseModelBase;

/**
 * Base type for local topic cases; it adds nothing to TopicCaseModelBase.
 */
public abstract class LifeCycleManager extends TopicCaseModelBase {
}
