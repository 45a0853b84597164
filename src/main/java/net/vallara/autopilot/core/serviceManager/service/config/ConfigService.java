/*
 * Turns a fixed list of services and modules into config callbacks, then runs the local config
 * update and hands any resulting config to all of them. shouldInit returns false, and builds
 * nothing, until the topic registry, account info, device session and prefs store can all be
 * found. Only then does it collect the callbacks named by ServiceRegistry and start
 * LocalConfigUpdater. The updater reports through a ListenerProxy that holds the service weakly. A
 * config that arrives after the service has been collected is dropped; otherwise it goes to each
 * collected callback in list order.
 */
package net.vallara.autopilot.core.serviceManager.service.config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.config.local.LocalConfigUpdater;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceSession;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.configupdate.provider.ProviderRegistry;

public final class ConfigService extends BaseConfigService {

    /**
     * Filled in shouldInit in ServiceRegistry order and read by ListenerProxy each time a config
     * arrives.
     */
    private List<ConfigCallback> listeners;

    public ConfigService() {
        listeners = new ArrayList<ConfigCallback>();
    }

    @Override
    protected boolean shouldInit() {
        TopicRegistry topicRegistry = getModule(TopicRegistry.class);
        if (topicRegistry == null) {
            return false;
        }
        AccountInfo accountInfo = getService(AccountInfo.class);
        if (accountInfo == null) {
            return false;
        }
        DeviceSession deviceSession = getService(DeviceSession.class);
        if (deviceSession == null) {
            return false;
        }
        PrefsStore prefsStore = getService(PrefsStore.class);
        if (prefsStore == null) {
            return false;
        }
        // A new provider registry is built on each call and passed down to the local case
        // generator, where canStart decides which cases are kept.
        ProviderRegistry providerRegistry = new ProviderRegistry(context);
        // Cacheable classes are looked up as modules and other ManagedService classes as services.
        // Classes that are neither, or that aren't found, are skipped silently.
        for (Class clazz : ServiceRegistry.getServiceClasses()) {
            Object item = null;
            if (CacheableService.class.isAssignableFrom(clazz)) {
                item = getModule(clazz);
                if (item == null) {
                    continue;
                }
            } else if (ManagedService.class.isAssignableFrom(clazz)) {
                item = getService(clazz);
                if (item == null) {
                    continue;
                }
            } else {
                continue;
            }
            // Every class listed in ServiceRegistry must implement ConfigCallback, or this cast
            // throws ClassCastException.
            listeners.add((ConfigCallback) item);
        }
        // The listeners are collected before the update runs because update() can call back
        // synchronously, through the case generator, before shouldInit returns.
        ListenerProxy proxy = new ListenerProxy(this);
        LocalConfigUpdater updater = new LocalConfigUpdater(context, proxy, deviceSession, topicRegistry, accountInfo, prefsStore, providerRegistry);
        updater.update();
        return true;
    }

    /**
     * Holds the service only weakly, so the updater does not keep it reachable; once the service
     * is collected, configs are ignored.
     */
    private static class ListenerProxy implements ConfigCallback {

        private final WeakReference<ConfigService> owner;

        ListenerProxy(ConfigService service) {
            owner = new WeakReference<ConfigService>(service);
        }

        @Override
        public void onConfigReady(ServiceConfig config) {
            ConfigService service = owner.get();
            if (service == null) {
                return;
            }
            for (ConfigCallback callback : service.listeners) {
                callback.onConfigReady(config);
            }
        }
    }
}
