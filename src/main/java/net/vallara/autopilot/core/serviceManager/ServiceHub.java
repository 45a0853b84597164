/*
 * Tracks which account is logged in and holds one ServiceManager per account, plus a
 * ServiceRegistry shared by all accounts. init must run first: it sets the context, initializes
 * the registry with Topic.DEFAULT and restores the persisted login accounts, creating a DEFAULT
 * manager when there are none. login and logout check state under a shared lock, post the actual
 * switch to TaskRunner, and block the calling thread on the lock until that task reports done. The
 * switch persists the login set, destroys the previous manager and creates the next one. Each
 * lookup except getAllServices throws RuntimeException until init has set the context.
 */
package net.vallara.autopilot.core.serviceManager;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.vallara.autopilot.AccountManager;
import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.resource.ResourceCacheManager;
import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.IsolatedService;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.AppInfoUtils;
import net.vallara.autopilot.utils.Logger;

public final class ServiceHub {
    /**
     * Shared registry that is passed to every per-account manager. It is also returned by
     * getCommonService.
     */
    private final ServiceRegistry registry = new ServiceRegistry();

    /**
     * Holds one manager per Topic. In the paths below, logging in removes the DEFAULT entry and
     * logging out puts it back, so the default and an account do not stay side by side.
     */
    private Map<Topic, ServiceManager> accountServices = new ConcurrentHashMap<>();

    private Context context;

    private PrefsStore sharedSettings;
    /**
     * Guards loginAccountId and the switch between accounts. It is also the monitor that login and
     * logout wait on.
     */
    private final Object lock = new Object();
    /**
     * Name of the logged-in account, or null when none is logged in. login sets it, logout clears
     * it, and init restores it from the persisted set.
     */
    private String loginAccountId = null;

    /**
     * Creates the manager for a topic and stores it in the map straight away. The database
     * preloads are posted first and run separately, so the manager can exist before its databases
     * are opened.
     */
    private void initAccountServices(final Topic topic) {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                DatabaseHelperManager.getInstance().getConfigHelper(context, topic).getWritableDatabase();
            }
        });
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                DatabaseHelperManager.getInstance().getMainHelper(context, topic).getWritableDatabase();
            }
        });

        ServiceManager manager = new DefaultServiceManager();
        manager.init(context, topic, registry);
        accountServices.put(topic, manager);
    }

    @WorkerThread
    public AccountManager.AccountError login(@NonNull final Topic topic) {
        if (context == null) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        // Quick check without the lock. It is repeated under the lock because another thread may
        // log in between the two checks.
        if (!TextUtils.isEmpty(loginAccountId)) {
            if (!TextUtils.equals(loginAccountId, topic.getName())) {
                return AccountManager.AccountError.ANOTHER_ACCOUNT_ALREADY_LOGIN;
            } else {
                return AccountManager.AccountError.ACCOUNT_ALREADY_LOGIN;
            }
        }
        synchronized (lock) {
            if (!TextUtils.isEmpty(loginAccountId)) {
                if (!TextUtils.equals(loginAccountId, topic.getName())) {
                    return AccountManager.AccountError.ANOTHER_ACCOUNT_ALREADY_LOGIN;
                } else {
                    return AccountManager.AccountError.ACCOUNT_ALREADY_LOGIN;
                }
            }
            // One-element array so the posted task can set the flag that the waiting loop reads.
            final boolean[] done = new boolean[1];
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    // The task can only enter this block once the caller's lock.wait() has
                    // released the monitor. It rechecks in case another login got there first.
                    synchronized (lock) {
                        if (!TextUtils.isEmpty(loginAccountId)) {
                            // 单账号已经被设置上
                            done[0] = true;
                            lock.notifyAll();
                            return;
                        }
                        // login a new account
                        {
                            // The default manager is destroyed before the account's manager is
                            // created. After a successful login, getDefaultService finds no
                            // DEFAULT entry.
                            ServiceManager defaultService = accountServices.remove(Topic.DEFAULT);
                            if (defaultService != null) {
                                defaultService.destroy();
                            }
                        }

                        {
                            ServiceManager service = accountServices.get(topic);
                            if (service == null) {
                                initAccountServices(topic);
                            }
                        }
                        Logger.debug("ServiceManager", "accountLogin login accountId = " + topic.getName());

                        Set<String> loginAccountIds = new HashSet<>();
                        loginAccountIds.add(topic.getName());
                        // Persists a one-element set so the next init restores this account as the
                        // logged-in one.
                        sharedSettings.edit().setLoginAccounts(loginAccountIds).apply();
                        loginAccountId = topic.getName();
                        done[0] = true;
                        // notifyAll does not release the monitor, so the waiting caller resumes
                        // only after this block exits, by which time loginAccountId is set.
                        lock.notifyAll();
                        // Posted separately, so the retry count on the new account's
                        // IsolatedService is set after this block has released the lock.
                        TaskRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                ServiceManager serviceManager = getService(Topic.of(topic.getName()));
                                if (serviceManager != null) {
                                    IsolatedService configModel = serviceManager.getService(IsolatedService.class);
                                    if (configModel != null) {
                                        configModel.setRetryCount(1009);
                                    }
                                }
                            }
                        });
                    }
                }
            });
            // The loop covers spurious wakeups. An interrupt is swallowed and the wait goes on
            // until the posted task has run.
            while (!done[0]) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
        // Covers the case where the task found another account already set: the name differs, so
        // the caller gets ANOTHER_ACCOUNT_ALREADY_LOGIN. If the task found this same account
        // already set, the names match and the method returns null.
        if (!TextUtils.equals(loginAccountId, topic.getName())) {
            return AccountManager.AccountError.ANOTHER_ACCOUNT_ALREADY_LOGIN;
        }
        return null;
    }

    @Nullable
    public ServiceManager getCurrentService() {
        if (context == null) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        synchronized (lock) {
            if (loginAccountId == null) {
                return getDefaultService();
            } else {
                return getService(Topic.of(loginAccountId));
            }
        }
    }

    public void init(@NonNull final Context context) {
        // A second call returns at once, so the first context and registry stay in place.
        if (this.context != null) {
            return;
        }

        this.context = context;
        ResourceCacheManager.getInstance().init(context);

        registry.init(context, Topic.DEFAULT);

        // When PrefsStore is missing, init stops after reporting. The context stays set, so later
        // calls to init return at once without retrying, and no account manager is created.
        sharedSettings = registry.getService(PrefsStore.class);
        if (sharedSettings == null) {
            Assertions.reportBug(context, "SharedSettingsService not impl");
            return;
        }

        // Preload databases
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                DatabaseHelperManager.getInstance().getConfigHelper(context, Topic.DEFAULT).getWritableDatabase();

            }
        });
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                DatabaseHelperManager.getInstance().getMainHelper(context, Topic.DEFAULT).getWritableDatabase();

            }
        });

        Set<String> loginAccountIds = sharedSettings.getLoginAccounts();
        // With nothing persisted, only the DEFAULT manager is created. Otherwise each non-empty id
        // gets a manager, and loginAccountId ends up as the last id visited.
        if (loginAccountIds.isEmpty()) {
            initAccountServices(Topic.DEFAULT);
        } else {
            for (String accountId : loginAccountIds) {
                if (TextUtils.isEmpty(accountId)) {
                    continue;
                }
                initAccountServices(Topic.of(accountId));
                loginAccountId = accountId;
            }
        }

        PrefsStore prefsStore = registry.getService(PrefsStore.class);
        if (prefsStore == null) {
            return;
        }
        PrefsStore.PrefsEditor editor = prefsStore.edit();
        // The first-launch SDK version is written only once. The config version and the
        // last-launch version are overwritten on every init, and a single apply commits all three.
        if (prefsStore.isFirstLaunch()) {
            editor.setFirstLaunchSdkVersion(AppInfoUtils.getMetaDataString(context));
        }
        editor.setConfigVersion(AppInfoUtils.getVersionCode(context));
        editor.setLastLaunchSdkVersion(AppInfoUtils.getMetaDataString(context));
        editor.apply();
    }

    @WorkerThread
    public AccountManager.AccountError logout(@NonNull final Topic topic) {
        if (context == null) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        synchronized (lock) {
            if (!TextUtils.equals(topic.getName(), loginAccountId)) {
                return AccountManager.AccountError.ACCOUNT_NOT_LOGIN;
            }
            final boolean[] done = new boolean[1];
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // Rechecks under the lock. If another call already changed the logged-in
                        // account, the task only signals done, and the method still returns null.
                        if (!TextUtils.equals(topic.getName(), loginAccountId)) {
                            // 单账号已经被设置为不是当前topic
                            done[0] = true;
                            lock.notifyAll();
                            return;
                        }
                        ServiceManager manager = accountServices.remove(topic);
                        if (manager != null) {
                            manager.destroy();
                        }
                        // The DEFAULT manager is created, and its retry count set, only when it is
                        // absent. An existing DEFAULT manager is kept as it is.
                        ServiceManager serviceManager = accountServices.get(Topic.DEFAULT);
                        if (serviceManager == null) {
                            initAccountServices(Topic.DEFAULT);
                            TaskRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    ServiceManager serviceManager = getService(Topic.DEFAULT);
                                    if (serviceManager != null) {
                                        IsolatedService configModel = serviceManager.getService(IsolatedService.class);
                                        if (configModel != null) {
                                            configModel.setRetryCount(1009);
                                        }
                                    }
                                }
                            });
                        }
                        Logger.debug("ServiceManager", "accountLogout logout accountIds = " + topic.getName());
                        Set<String> loginAccountIds = Collections.emptySet();
                        sharedSettings.edit().setLoginAccounts(loginAccountIds).apply();
                        // The notify comes before the assignments below. That is fine because the
                        // waiting caller cannot wake until this synchronized block exits.
                        lock.notifyAll();
                        loginAccountId = null;
                        done[0] = true;
                    }
                }
            });
            // Same wait pattern as in login: the loop ends once the posted task has run.
            while (!done[0]) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    @NonNull
    public ServiceManager getDefaultService() {
        if (context == null) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        synchronized (lock) {
            return getService(Topic.DEFAULT);
        }
    }

    @NonNull
    public Collection<ServiceManager> getAllServices() {
        return accountServices.values();
    }

    @Nullable
    public ServiceManager getService(@NonNull Topic topic) {
        if (context == null) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        synchronized (lock) {
            ServiceManager manager = accountServices.get(topic);
            if (manager == null) {
                if (topic.equals(Topic.DEFAULT)) {
                    Assertions.reportAssertion(context, "err: call api with AutopilotSDK.getInstance(), but the current login account is '" + loginAccountId + "'.");
                } else {
                    if (TextUtils.isEmpty(loginAccountId)) {
                        Assertions.reportAssertion(context, "err: call api with AutopilotSDK.getInstance().getAccount(\"" + topic.getName() + "\")，but there is no login account.");
                    } else {
                        Assertions.reportAssertion(context, "err: call api with AutopilotSDK.getInstance().getAccount(\"" + topic.getName() + "\")，but the current login account is '" + loginAccountId + "'.");
                    }
                }
            }
            return manager;
        }
    }

    @NonNull
    public ServiceManager getCommonService() {
        if (context == null) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        return this.registry;
    }

}
