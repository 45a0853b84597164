/*
 * Contract for a start check that ProviderRegistry consults: getTopics names the topic types it
 * covers, and checkSupport approves or rejects a topic case.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.configupdate.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;

public interface ConfigProvider {

	List<TopicType> getTopics();

	boolean checkSupport(@NonNull Context context, @NonNull TopicCase topicCase);
}
