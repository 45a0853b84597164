/*
 * Empty abstract subclass of TopicCaseModelImpl, extended by DefaultTopicHandler.
 */
package net.vallara.autopilot.core.serviceManager.topic;

import net.vallara.autopilot.core.serviceManager.topiccase.TopicCaseModelImpl;

public abstract class BaseTopicHandler extends TopicCaseModelImpl {
}
