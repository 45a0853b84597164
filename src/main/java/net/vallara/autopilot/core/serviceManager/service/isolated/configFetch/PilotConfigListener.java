/*
 * Receives the topic cases accepted from a fetched response, together with the request that
 * produced them.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.configFetch;

import java.util.Map;

import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;

interface PilotConfigListener {
    void onConfigUpdated(PayloadRequest payloadRequest, Map<String, TopicCase> topicCases);
}
