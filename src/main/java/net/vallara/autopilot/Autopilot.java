/*
 * Process-wide entry point of the SDK, held as a lazily created holder singleton. init stores the
 * application context, builds the core and asks the provider to initialize. It then wires a
 * session listener to a reporter and, if the config asks for it, enables scheduled config refresh.
 * Only the first init does this work; later calls find the stored context and return early.
 * getAccountManager and getScheduler read this state after an ensureInitialized check.
 */
package net.vallara.autopilot;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.AccountManagerImpl;
import net.vallara.autopilot.core.AppContext;
import net.vallara.autopilot.core.AutopilotCore;
import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.BaseAutopilot;
import net.vallara.autopilot.core.SchedulerImpl;
import net.vallara.autopilot.session.ActivityTracker;
import net.vallara.autopilot.session.DefaultSessionController;
import net.vallara.autopilot.session.SessionReporter;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.ProviderUtils;

public final class Autopilot extends BaseAutopilot {
    /**
     * Null until the first setupCore runs; once set, its non-null value makes every later
     * setupCore return false.
     */
    private Context context;
    private AutopilotCore core;

    private Autopilot() {
    }

    private void registerSession(Application app, SessionListener sessionListener) {
        // Bridges the public listener to a reporter built over the application. The public
        // listener forwards events only after setTracker has run here.
        net.vallara.autopilot.session.SessionListener tracker = new SessionReporter(app);
        sessionListener.setTracker(tracker);
    }

    private boolean setupCore(@NonNull Context app) {
        // Debuggable builds turn logging on first so that the init messages below are written.
        if (AppUtils.isDebuggable(app)) {
            Logger.setEnabled(true);
        }

        Logger.debug("AutopilotSDK ", "SafeBox Log AutopilotSDK initialize default session :" + System.currentTimeMillis());

        // Second and later calls stop here, so init also skips listener registration and refresh
        // setup.
        if (context != null) {
            Logger.debug("AutopilotSDK ", "AutoPilot has inited.");
            return false;
        }

        // The application context is stored rather than the one passed in, so the singleton does
        // not keep an Activity alive.
        context = app.getApplicationContext();
        AppContext.setContext(context);

        core = new AutopilotCore(context);

        // This call is asynchronous, so setupCore returns true without waiting for the provider.
        ProviderUtils.callProviderAsync(context, AutopilotProvider.getAuthority(context), "CALL_INITIALIZE", null, null);
        return true;
    }

    private static class Holder {
        /**
         * The holder class loads on the first getInstance call, so the instance is built once,
         * lazily, without explicit locking.
         */
        @SuppressLint("StaticFieldLeak")
        private static final Autopilot instance = new Autopilot();
    }

    public static Autopilot getInstance() {
        return Autopilot.Holder.instance;
    }


    public void init(@NonNull AutopilotConfig config) {
        Application app = config.getApplication();
        if (setupCore(app)) {
            SessionListener sessionListener;
            if (config.getSessionListener() != null) {
                sessionListener = config.getSessionListener();
            } else {
                // The tracker receives the ignored-activity names; the config supplies an empty
                // list when none were given.
                app.registerActivityLifecycleCallbacks(new ActivityTracker(config.getIgnoredActivities()));
                sessionListener = DefaultSessionController.getInstance(app);
            }

            registerSession(app, sessionListener);


            // Runs only on the first init, after session wiring is done.
            if (config.isScheduleRefresh()) {
                ProviderUtils.callProviderAsync(
                        context,
                        AutopilotProvider.getAuthority(context),
                        "CALL_ENABLE_SCHEDULE_REFRESH_CONFIG",
                        null,
                        null
                );
            }
        }
    }

    @NonNull
    @Override
    protected Context getContext() {
        return context;
    }

    @NonNull
    public AccountManager getAccountManager(@NonNull String scope) {
        ensureInitialized();

        // Each call returns a new AccountManagerImpl for the given scope, all sharing the one
        // core.
        return new AccountManagerImpl(context, core, scope);
    }

    @NonNull
    @Override
    protected AutopilotCore getCore() {
        return core;
    }

    @NonNull
    public Scheduler getScheduler() {
        ensureInitialized();

        // Each call returns a new scheduler built over the stored context.
        return new SchedulerImpl(getContext());
    }
}
