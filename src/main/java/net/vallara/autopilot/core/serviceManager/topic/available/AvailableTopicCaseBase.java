/*
 * Empty abstract layer between AvailableTopicCase and TopicCaseModelImpl.
 */
package net.vallara.autopilot.core.serviceManager.topic.available;

import net.vallara.autopilot.core.serviceManager.topiccase.TopicCaseModelImpl;

public abstract class AvailableTopicCaseBase extends TopicCaseModelImpl
{
}
