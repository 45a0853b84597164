/*
 * Decides whether a topic case may be served; returning true accepts it.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig;

import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;

public interface TopicCaseFilter {
    boolean accept(TopicCase topicCase);
}
