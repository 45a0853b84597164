/*
 * Empty abstract layer between UnavailableTopicCase and TopicCaseModelImpl.
 */
package net.vallara.autopilot.core.serviceManager.topic.unavailable;

import net.vallara.autopilot.core.serviceManager.topiccase.TopicCaseModelImpl;

public abstract class UnavailableTopicCaseBase extends TopicCaseModelImpl
{
}
