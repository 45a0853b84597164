/*
 * Wires up remote config fetching for one topic and keeps it running across app sessions.
 * shouldInit checks that every required module and service exists, then collects callback
 * listeners, runs the upgrade step for the default topic, syncs topics, sends test events and
 * builds the RequestBuilder and ConfigFetchManager. Session start refreshes topics, logs an
 * app-open event, requests a fetch and registers a connectivity receiver; session end cancels
 * fetches and unregisters that receiver. Fetched configs reach the collected listeners through a
 * weakly held callback.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.topic.available.AvailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModel;
import net.vallara.autopilot.core.serviceManager.userevent.store.NewUserEventModel;
import net.vallara.autopilot.core.serviceManager.topic.unavailable.UnavailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.topicmeta.TopicDefinitions;
import net.vallara.autopilot.core.serviceManager.event.BaseEventStore;
import net.vallara.autopilot.core.serviceManager.topic.BaseTopicHandler;
import net.vallara.autopilot.core.serviceManager.localcase.LifeCycleManager;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.topiccase2.TopicCaseModel;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.configFetch.ConfigFetchManager;
import net.vallara.autopilot.core.serviceManager.service.isolated.configFetch.RequestBuilder;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.configupdate.provider.ProviderRegistry;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicsync.TopicEventSender;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicsync.TopicSyncer;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfoModel;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfoModelImp;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.SampleServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionEndListener;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionStartListener;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.Logger;

public final class ConfigUpdateService extends IsolatedService implements SessionEndListener, SessionStartListener {

	/**
	 * Assigned only at the end of a successful shouldInit; setRetryCount, onSessionEnd and
	 * onDestroy all call through it.
	 */
	private ConfigFetchManager manager2;
	/**
	 * RequestBuilder that setTopics forwards to; the same instance is handed to manager2.
	 */
	private RequestBuilder configManager;
	/**
	 * Filled by shouldInit from ServiceClasses; WeakServiceListener walks it to deliver each
	 * fetched config.
	 */
	private List<ConfigCallback> listeners = new ArrayList<>();
	/**
	 * Kept so onDestroy removes the listeners from the same SessionService that shouldInit
	 * registered them with.
	 */
	private SessionService listenerRegistry;
	/**
	 * Created once in shouldInit, registered on every session start and unregistered on session
	 * end.
	 */
	private ConnectivityReceiver receiver;

	/**
	 * Logs a "main_app_open" app event on each session start, and does nothing when
	 * EventLogService is unavailable.
	 */
	private void reportAppOpen() {
		EventLogService eventLog = getService(EventLogService.class);
		if (eventLog != null) {
			AutopilotEvent event = AutopilotEvent.newAppEventBuilder("main_app_open").build();
			eventLog.logEvent(event);
		}
	}


	/**
	 * Refreshes only when a previous launch time was recorded (greater than 0) and
	 * AppUtils.daysBetween reports more than one day. For example, 0 gives no refresh, 1 day gives
	 * no refresh, and 2 days refreshes.
	 */
	private void refreshIfStale() {
		SessionServiceBase session = getService(SessionServiceBase.class);
		if (session == null) {
			return;
		}
		long lastLaunch = session.getLastLaunchTime();
		if ((lastLaunch > 0) && (AppUtils.daysBetween(lastLaunch, System.currentTimeMillis()) > 1)) {
			refreshTopics();
		}
	}

	/**
	 * Refreshes on every session start except the first launch, whatever the time since the last
	 * launch.
	 */
	private void refreshIfNeeded() {
		SessionServiceBase session = getService(SessionServiceBase.class);
		if (session == null) {
			return;
		}
		if (session.isFirstLaunch()) {
			return;
		}

		refreshTopics();
	}

	/**
	 * Gathers the IDs of all topics registered as TopicType.ONE_DAY and passes them to
	 * TopicConfigService.updateTopics. With no such topics the list is empty. It returns early if
	 * either dependency is missing.
	 */
	private void refreshTopics() {
		TopicConfigService topicConfig = getService(TopicConfigService.class);
		TopicRegistry topicRegistry = getModule(TopicRegistry.class);
		if ((topicConfig == null) || (topicRegistry == null)) {
			return;
		}

		List<TopicInfo> infos = topicRegistry.getTopicsByType(TopicType.ONE_DAY);

		List<String> topicIDs = new ArrayList<>();
		for (TopicInfo info : infos) {
			topicIDs.add(info.getTopicId());
		}

		topicConfig.updateTopics(topicIDs);
	}

	/**
	 * Passes the value straight to manager2.requestFetch. Within this file it is called with 1001
	 * after init, 1002 on session start and 1005 when connectivity returns.
	 */
	@Override
	public void setRetryCount(int maxAgeHours) {
		manager2.requestFetch(maxAgeHours);
	}

	/**
	 * launchTime is not used. Any failure from unregisterReceiver is swallowed, so calling this
	 * while the receiver is not registered, as onDestroy may, only cancels fetches.
	 */
	@Override
	public void onSessionEnd(long launchTime) {
		manager2.cancelAll();
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Forwards the topic list to the RequestBuilder built in shouldInit.
	 */
	@Override
	public void setTopics(List<String> topics) {
		configManager.refreshTopics(topics);
	}

	/**
	 * Returns false at the first missing module or service, or if the topic update model fails to
	 * init. After a false return, manager2, configManager and receiver stay unset, but
	 * listenerRegistry may already be assigned.
	 */
	@Override
	protected boolean shouldInit() {
		CurrentCaseModel currentCaseModule = getModule(CurrentCaseModel.class);
		if (currentCaseModule == null) {
			return false;
		}

		// A fresh model per init, shared by the upgrade, syncer, event sender and request builder
		// below.
		TopicUpdateInfoModel topicUpdateInfoModel = new TopicUpdateInfoModelImp();
		Topic topic = getTopic();
		if (!topicUpdateInfoModel.init(context, topic)) {
			return false;
		}
		TopicRegistry topicRegistryModule = getModule(TopicRegistry.class);
		if (topicRegistryModule == null) {
			return false;
		}
		TopicDefinitions topicDefinitions = getModule(TopicDefinitions.class);
		if (topicDefinitions == null) {
			return false;
		}

		AccountInfo accountInfoService = getService(AccountInfo.class);
		if (accountInfoService == null) {
			return false;
		}

		AvailableTopicCaseBase availableTopicCase = getModule(AvailableTopicCaseBase.class);
		if (availableTopicCase == null) {
			return false;
		}

		SampleServiceBase samplerService = getService(SampleServiceBase.class);
		if (samplerService == null) {
			return false;
		}

		ConfigService configService = getService(ConfigService.class);
		if (configService == null) {
			return false;
		}

		listenerRegistry = getService(SessionService.class);
		if (listenerRegistry == null) {
			return false;
		}

		TopicConfigService topicConfigService = getService(TopicConfigService.class);
		if (topicConfigService == null) {
			return false;
		}

		EventLogService eventLogModule = getService(EventLogService.class);
		if (eventLogModule == null) {
			return false;
		}

		SessionServiceBase sessionServiceBase = getService(SessionServiceBase.class);
		if (sessionServiceBase == null) {
			return false;
		}

		BaseTopicHandler baseTopicHandler = getModule(BaseTopicHandler.class);
		if (baseTopicHandler == null) {
			return false;
		}

		LifeCycleManager lifeCycleManager = getModule(LifeCycleManager.class);
		if (lifeCycleManager == null) {
			return false;
		}

		TopicCaseModel topicCaseModel = getModule(TopicCaseModel.class);
		if (topicCaseModel == null) {
			return false;
		}

		UnavailableTopicCaseBase unavailableTopicCaseBase = getModule(UnavailableTopicCaseBase.class);
		if (unavailableTopicCaseBase == null) {
			return false;
		}

		BaseEventStore baseEventStore = getModule(BaseEventStore.class);
		if (baseEventStore == null) {
			return false;
		}

		NewUserEventModel newUserEventModel = getModule(NewUserEventModel.class);
		if (newUserEventModel == null) {
			return false;
		}

		// Handed only to ConfigFetchManager.
		ProviderRegistry registry = new ProviderRegistry(context);

		// Classes that are neither CacheableService nor ManagedService, or whose instance is
		// unavailable, are skipped rather than failing init.
		Iterator<Class> classIterator = ServiceClasses.getClasses().iterator();
		while (classIterator.hasNext()) {
			Class clazz = classIterator.next();
			Object next = null;
			if (CacheableService.class.isAssignableFrom(clazz)) {
				next = getModule(clazz);
				if (next == null) {
					continue;
				}
			} else if (ManagedService.class.isAssignableFrom(clazz)) {
				next = getService(clazz);
				if (next == null) {
					continue;
				}
			} else {
				continue;
			}
			// Found instances are used as ConfigCallback and added in the iteration order of
			// ServiceClasses.getClasses(), which is the order they are notified in.
			ConfigCallback element = (ConfigCallback) next;
			listeners.add(element);
		}

		// One weakly referencing callback shared by every collaborator, so holding it does not
		// keep this service reachable.
		ConfigCallback wrap = new WeakServiceListener(this);
		// The upgrade runs only for Topic.DEFAULT and is started before topic sync and test
		// events.
		if (getTopic().equals(Topic.DEFAULT)) {
			new CompatUpgradeService(context,
					currentCaseModule,
					topicUpdateInfoModel,
					wrap,
					sessionServiceBase,
					topicCaseModel,
					availableTopicCase,
					unavailableTopicCaseBase,
					baseEventStore,
					newUserEventModel,
					topicRegistryModule,
					lifeCycleManager).upgrade();
		}

		// Sync and test-event sending happen on every successful init, for any topic.
		new TopicSyncer(sessionServiceBase,
				accountInfoService,
				availableTopicCase,
				unavailableTopicCaseBase,
				topicUpdateInfoModel,
				topicRegistryModule,
				baseTopicHandler,
				wrap).syncTopics();

		TopicEventSender eventSender = new TopicEventSender(context, sessionServiceBase,
				eventLogModule,
				lifeCycleManager,
				topicUpdateInfoModel,
				wrap);
		eventSender.sendTestEvents();
		// Must be built before manager2, which takes it as a constructor argument.
		configManager = new RequestBuilder(context, getTopic(),
				getManager(), topicUpdateInfoModel,
				topicRegistryModule, accountInfoService,
				configService, sessionServiceBase,
				samplerService);

		manager2 = new ConfigFetchManager(context, wrap, configManager, eventLogModule,
				configService, topicRegistryModule, accountInfoService, availableTopicCase,
				topicConfigService, listenerRegistry, sessionServiceBase, registry);
		// From this point SessionService drives onSessionStart and onSessionEnd.
		listenerRegistry.addSessionStartListener(this);
		listenerRegistry.addSessionEndListener(this);
		receiver = new ConnectivityReceiver(this);
		// When the config check passes, the first fetch request is posted through TaskRunner
		// rather than made inline.
		if (configService.getConfig().checkEnabled(false)) {
			TaskRunner.post(new Runnable() {
				@Override
				public void run() {
					setRetryCount(1001);
				}
			});
		}
		return true;
	}

	/**
	 * Listeners are removed first so no further session callbacks arrive. onSessionEnd is then
	 * reused to cancel fetches and unregister the receiver (the -1 is ignored), and manager2 is
	 * unregistered last.
	 */
	@Override
	public void onDestroy() {
		listenerRegistry.removeSessionStartListener(this);
		listenerRegistry.removeSessionEndListener(this);
		onSessionEnd(-1);
		manager2.unregister();
	}

	/**
	 * Order per session: stale check, app-open log, non-first-launch refresh, fetch request, then
	 * receiver registration.
	 */
	@Override
	public void onSessionStart() {
		refreshIfStale();
		reportAppOpen();
		refreshIfNeeded();
		setRetryCount(1002);
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Seeding the receiver with the current network state before registering means a
			// CONNECTIVITY_ACTION broadcast that reports the unchanged state is ignored rather
			// than triggering another fetch. Registration failures are swallowed.
			receiver.setConnected(AppUtils.isNetworkAvailable(context));
			context.registerReceiver(receiver, intentFilter);
		} catch (Exception ignored) {

		}
	}

	/**
	 * Holds the service weakly and drops the config once the service has been collected. Otherwise
	 * it forwards the config to each collected listener in list order.
	 */
	private static class WeakServiceListener implements ConfigCallback {

		private final WeakReference<ConfigUpdateService> serviceRef;

		WeakServiceListener(ConfigUpdateService service) {
			serviceRef = new WeakReference<>(service);
		}

		@Override
		public void onConfigReady(ServiceConfig config) {
			final ConfigUpdateService service = serviceRef.get();
			if (service == null) {
				return;
			}

			Iterator<ConfigCallback> callbackIterator = service.listeners.iterator();
			while (callbackIterator.hasNext()) {
				ConfigCallback listener = callbackIterator.next();
				listener.onConfigReady(config);
			}
		}
	}

	/**
	 * Remembers the last known network state and reacts only to transitions. Going from false to
	 * true requests a fetch; going from true to false only updates the flag; a repeated state is
	 * ignored.
	 */
	private static class ConnectivityReceiver extends BroadcastReceiver {

		private WeakReference<IsolatedService> serviceRef;
		private boolean connected = false;

		public ConnectivityReceiver(IsolatedService service) {
			serviceRef = new WeakReference<IsolatedService>(service);
		}

		public void setConnected(boolean connected) {
			this.connected = connected;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The check runs later through TaskRunner instead of inside the broadcast callback.
			TaskRunner.post(new Runnable() {
				@Override
				public void run() {
					Logger.debug("ConfigUpdateServiceImpl", "broadcastReceiver--------->:" + intent.getAction());
					if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
						final boolean connected = AppUtils.isNetworkAvailable(context);
						// only react when the connectivity state actually changes
						if (connected == ConnectivityReceiver.this.connected) {
							return;
						}

						if (connected) {
							IsolatedService isolatedService = serviceRef.get();
							if (isolatedService != null) {
								// Only the offline-to-online transition asks for a fetch, and only
								// while the service is still reachable.
								isolatedService.setRetryCount(1005);
							}
						}
						ConnectivityReceiver.this.connected = connected;
					}
				}
			});
		}
	}
}
