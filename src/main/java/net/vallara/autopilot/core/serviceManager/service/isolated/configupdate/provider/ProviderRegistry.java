/*
 * Indexes ConfigProvider instances by the topic types they declare and answers whether a topic
 * case may start for a type. The constructor builds the index once from DefaultProviders. canStart
 * then needs every provider registered for the type to approve, and allows the start when none are
 * registered.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.configupdate.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;

public class ProviderRegistry {

	private final Context appContext;

	private Map<TopicType, List<ConfigProvider>> providersByTopic;

	@NonNull
	private List<ConfigProvider> getProviders(TopicType type) {
		List<ConfigProvider> list = providersByTopic.get(type);
		if (list == null) {
			return Collections.emptyList();
		}
		return list;
	}

	private void initProviders() {
		providersByTopic = new HashMap<>();

		List<ConfigProvider> providers = DefaultProviders.createProviders();
		for (ConfigProvider provider : providers) {
			register(providersByTopic, provider);
		}
	}

	/**
	 * A provider with null or empty topics is never indexed. One declaring several types joins
	 * each type's list, and a repeated type adds it twice.
	 */
	private static void register(@NonNull Map<TopicType, List<ConfigProvider>> providerMap, @NonNull ConfigProvider provider) {
		List<TopicType> topics = provider.getTopics();
		if ((topics == null) || (topics.size() <= 0)) {
			return;
		}
		for (TopicType topic : topics) {
			List<ConfigProvider> list = providerMap.get(topic);
			if (list == null) {
				list = new ArrayList<>();
				providerMap.put(topic, list);
			}
			list.add(provider);
		}
	}

	/**
	 * Stops at the first provider that rejects, so the providers after it are not asked.
	 */
	public boolean canStart(@NonNull TopicCase topicCase, TopicType type) {
		List<ConfigProvider> providers = getProviders(type);
		if (providers.size() <= 0) {
			return true;
		}
		for (ConfigProvider provider : providers) {
			if (!provider.checkSupport(appContext, topicCase)) {
				return false;
			}
		}
		return true;
	}

	public ProviderRegistry(Context context) {
		appContext = context;
		initProviders();
	}
}
