/*
 * Builds and owns a topic's services and modules, creating them by reflection from
 * ServiceClassMaps. init loads eager modules, registers lazy ones, then loads services level by
 * level from S to E, starting each one's onStart on a background runner, and finally registers
 * lazy services. findService and findModule create a lazy entry on its first request, and both key
 * on the class's full name. destroy calls onDestroy on every created instance, clears them and
 * resets the flag so init can run again.
 */
package net.vallara.autopilot.core.serviceManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.service.ServiceLevel;
import net.vallara.autopilot.utils.Assertions;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractServiceManager implements ServiceManager {

    private Context context;
    private Topic topic;
    private ServiceManager parentManager;

    /**
     * The lazy maps hold classes not yet instantiated; an entry moves into the matching instance
     * map on its first successful lookup. They are concurrent maps because lookups read them
     * without locking, from any thread.
     */
    private Map<String, Class<? extends ManagedService>> lazyServices = new ConcurrentHashMap<>();
    private Map<String, ManagedService> services = new ConcurrentHashMap<>();

    private Map<String, Class<? extends CacheableService>> lazyModules = new ConcurrentHashMap<>();
    private Map<String, CacheableService> modules = new ConcurrentHashMap<>();

    /**
     * Checked without the lock in init as a fast path, then again under the lock.
     */
    private boolean initialized = false;

    @SuppressWarnings("unchecked")
    private void loadModules(boolean isLazyLoad) throws IllegalAccessException, InstantiationException {
        Set<Map.Entry<String, Class>> serviceEntries =
                ServiceClassMaps.getServiceMap(isAutoLoadEnabled(), isLazyLoad).entrySet();
        for (Map.Entry<String, Class> entry : serviceEntries) {
            if (!CacheableService.class.isAssignableFrom(entry.getValue())) {
                continue;
            }
            Class<CacheableService> clz = entry.getValue();
            if (!isLazyLoad) {
                CacheableService service = clz.newInstance();
                if (service.init(context, topic)) {
                    modules.put(entry.getKey(), service);
                } else {
                    Assertions.reportBug(context, clz.getSimpleName() + " init failed!");
                }
            } else {
                lazyModules.put(entry.getKey(), clz);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void loadServices(ServiceLevel level) throws IllegalAccessException, InstantiationException {
        Set<Map.Entry<String, Class>> moduleEntries =
                ServiceClassMaps.getServiceMapForLevel(isAutoLoadEnabled(), level).entrySet();
        for (Map.Entry<String, Class> entry : moduleEntries) {
            // Only ManagedService subclasses are loaded here.
            if (!ManagedService.class.isAssignableFrom(entry.getValue())) {
                continue;
            }
            if (level != ServiceLevel.LEVEL_LAZY) {
                final ManagedService service = (ManagedService) entry.getValue().newInstance();
                if (service.init(context, topic, this)) {
                    services.put(entry.getKey(), service);
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            service.onStart();
                        }
                    });
                } else {
                    Assertions.reportBug(context, entry.getValue().getSimpleName() + " init failed!");
                }
            } else {
                lazyServices.put(entry.getKey(), entry.getValue());
            }
        }
    }

    protected abstract boolean isAutoLoadEnabled();

    protected Context getContext() {
        return context;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    protected <T extends ManagedService> T findService(@NonNull Class<T> clz) {
        String serviceName = clz.getName();
        if (lazyServices.containsKey(serviceName)) {
            synchronized (this) {
                if (lazyServices.containsKey(serviceName)) {
                    try {
                        final ManagedService service = (ManagedService) lazyServices.get(serviceName).newInstance();
                        if (service.init(context, topic, this)) {
                            services.put(serviceName, service);
                            lazyServices.remove(serviceName);
                            TaskRunner.execute(new Runnable() {
                                @Override
                                public void run() {
                                    service.onStart();
                                }
                            });
                        } else {
                            Assertions.reportBug(context, clz.getSimpleName() + " init failed!");
                        }
                    } catch (InstantiationException | IllegalAccessException e) {
                        // ignore
                    }
                }
            }
        }
        return (T) services.get(serviceName);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    protected <T extends CacheableService> T findModule(@NonNull Class<T> clz) {
        String serviceName = clz.getName();
        if (lazyModules.containsKey(serviceName)) {
            synchronized (this) {
                if (lazyModules.containsKey(serviceName)) {
                    try {
                        CacheableService service = lazyModules.get(serviceName).newInstance();
                        if (service.init(context, topic)) {
                            modules.put(serviceName, service);
                            lazyModules.remove(serviceName);
                        } else {
                            Assertions.reportBug(context, clz.getSimpleName() + " init failed!");
                        }
                    } catch (InstantiationException | IllegalAccessException e) {
                        // ignore
                    }
                }
            }
        }
        return (T) modules.get(serviceName);
    }

    protected abstract boolean onInitialized();

    @Override
    public void init(@NonNull Context context, @NonNull Topic topic, @NonNull ServiceManager parentManager) {
        if (initialized) {
            return;
        }

        this.context = context;
        this.topic = topic;
        this.parentManager = parentManager;

        synchronized (this) {
            if (initialized) {
                return;
            }

            try {
                loadModules(false);
                loadModules(true);
                loadServices(ServiceLevel.LEVEL_S);
                loadServices(ServiceLevel.LEVEL_A);
                loadServices(ServiceLevel.LEVEL_B);
                loadServices(ServiceLevel.LEVEL_C);
                loadServices(ServiceLevel.LEVEL_D);
                loadServices(ServiceLevel.LEVEL_E);
                loadServices(ServiceLevel.LEVEL_LAZY);
            } catch (IllegalAccessException | InstantiationException e) {
                // ignore
            }

            // Runs under the lock after every level has loaded, so subclass lookups made here see
            // all eager services.
            onInitialized();
            initialized = true;
        }
    }

    @NonNull
    protected ServiceManager getParentManager() {
        return parentManager;
    }

    @Override
    public void destroy() {
        synchronized (this) {
            if (!initialized) {
                return;
            }

            // Modules are destroyed before services; lazy classes never created are left
            // registered.
            Collection<CacheableService> moduleValues = modules.values();
            for (CacheableService service : moduleValues) {
                service.onDestroy();
            }
            modules.clear();

            Collection<ManagedService> values = services.values();
            for (final ManagedService service : values) {
                service.onDestroy();
            }
            services.clear();

            initialized = false;
        }
    }
}
