/*
 * Base type for topic-case models; it adds nothing to CacheableService.
 */
package net.vallara.autopilot.core.serviceManager.topiccase;

import net.vallara.autopilot.core.serviceManager.CacheableService;

public abstract class TopicCaseModelBase extends CacheableService {
}
