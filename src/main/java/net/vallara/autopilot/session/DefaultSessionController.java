/*
 * Decides when a session starts and ends from activity start and stop reports. The reports post
 * onto one background thread, which keeps a set of active activity names. The first name added
 * opens or resumes the session, and removing the last one schedules an end after a delay. A new
 * start before the delay expires cancels the pending end, so brief trips to the background do not
 * split the session. The delay is read once from AutopilotProvider when the first session begins.
 */
package net.vallara.autopilot.session;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.HashSet;
import java.util.Set;

import net.vallara.autopilot.SessionListener;
import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.ProviderUtils;

/**
 * 管理 Session 的生命周期
 */
public final class DefaultSessionController extends SessionListener {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DefaultSessionController instance;

    private boolean inSession = false;

    /**
     * Milliseconds between the last activity stopping and the session ending.
     */
    private long endDelayMs = 10000; /* 10s */
    private long sessionStartMs;

    private Set<String> activeActivities;
    private Handler sessionEndHandler;
    private Handler activityHandler;
    private Context context;
    /**
     * Set after the first startSession, so the provider is asked for the delay only once per
     * instance.
     */
    private boolean endDelayLoaded;

    private DefaultSessionController(@NonNull Context context) {
        activeActivities = new HashSet<>();
        // The application context is kept so the singleton does not hold on to the caller's
        // activity or service.
        this.context = context.getApplicationContext();
        HandlerThread handlerThread = new HandlerThread("AutopilotSessionControl");
        handlerThread.start();
        activityHandler = new Handler(handlerThread.getLooper());
        // Both handlers share one looper, so all their posts run one at a time on the same thread,
        // and the set and session fields need no locking.
        sessionEndHandler = new Handler(handlerThread.getLooper());
    }

    public static DefaultSessionController getInstance(@NonNull Context context) {
        if (null == instance) {
            synchronized (DefaultSessionController.class) {
                // Only the first caller's context is used; later calls with another context get
                // the same instance.
                if (null == instance) {
                    instance = new DefaultSessionController(context);
                }
            }
        }
        return instance;
    }

    @WorkerThread
    private void updateEndDelay() {
        Bundle extras = new Bundle();
        Bundle result = ProviderUtils.callProvider(context, AutopilotProvider.getAuthorityUri(context), "CALL_GET_SESSION_END_DELAY", null, extras);

        // If the key is absent, the delay already set is kept.
        if (result.containsKey("EXTRA_GET_SESSION_END_DELAY")) {
            endDelayMs = result.getLong("EXTRA_GET_SESSION_END_DELAY", -1);
            Logger.debug("DefaultAutopilotSessionController", "updateEndDelay() config session end delay = " + endDelayMs);
            // A negative value brings back 10000, including the -1 that getLong returns when the
            // stored value is not a long. A value of 0 is kept and ends the session as soon as the
            // looper reaches the post.
            if (endDelayMs < 0) {
                // not config, use default delay
                endDelayMs = 10000;
            }
        }
    }

    @WorkerThread
    @Override
    public void startSession() {
        // This start time is what the delayed end in enterBackground subtracts from the current
        // time to get the duration.
        sessionStartMs = System.currentTimeMillis();
        inSession = true;
        super.startSession();
        Logger.debug("DefaultAutopilotSessionController", "startSession() mSessionStartMs = " + sessionStartMs);
        // The delay is loaded on the same thread before the first enterBackground can run, so the
        // first posted end already uses it.
        if (!endDelayLoaded) {
            updateEndDelay();
            endDelayLoaded = true;
        }
    }

    /**
     * Ends the session. duration is the session length in ms; 75,000 logs 75.0.
     */
    @WorkerThread
    @Override
    public void endSession(long duration) {
        // Clearing inSession makes the next enterForeground open a fresh session instead of
        // resuming this one.
        sessionStartMs = 0;
        inSession = false;
        super.endSession(duration);
        Logger.debug("DefaultAutopilotSessionController", "endSession() duration = " + (duration / 1000.0));
    }

    /**
     * The first activity to start while none is active calls enterForeground(), which cancels a
     * pending end or opens a new session.
     */
    void onActivityStart(final String activityName) {
        activityHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activeActivities.size() == 0) {
                    enterForeground();
                }
                // A name already in the set leaves the count unchanged, so a repeated start needs
                // only one stop to undo it.
                if (!activeActivities.add(activityName)) {
                    Logger.debug("DefaultAutopilotSessionController", "onActivityStart(), activityName = " + activityName
                            + " currentActivities contains this activity"
                            + "thread id = " + Thread.currentThread().getId());
                }
                Logger.debug("DefaultAutopilotSessionController", "onActivityStart(), activityCounter = " + activeActivities.size() + " activityName = " + activityName
                        + ", thread id = " + Thread.currentThread().getId());
            }
        });
    }

    /**
     * Called when no activity is left. The session ends endDelayMs later unless enterForeground()
     * removes the post first.
     */
    @WorkerThread
    @Override
    public void enterBackground() {
        Logger.debug("DefaultAutopilotSessionController", "enterBackground() duration = " + ((System.currentTimeMillis() - sessionStartMs) / 1000.0));
        super.enterBackground();
        // The duration is read when the post runs, so it includes the delay. For example, a
        // session started at 0, a last stop at 60,000 and a 10,000 delay give endSession(70,000).
        sessionEndHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                endSession(System.currentTimeMillis() - sessionStartMs);
            }
        }, endDelayMs);
    }

    /**
     * A stop for a name not in the set still calls enterBackground() if the set is empty.
     */
    void onActivityStop(final String activityName) {
        activityHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!activeActivities.remove(activityName)) {
                    Logger.debug("DefaultAutopilotSessionController", "onActivityStop()-end, activityName = " + activityName
                            + " currentActivities not contains this activity"
                            + "thread id = " + Thread.currentThread().getId());
                }
                // If the next activity's start is processed before this stop, the set never
                // reaches 0 and no end is posted. In the other order, the end is posted and then
                // removed moments later by enterForeground.
                if (activeActivities.size() == 0) {
                    enterBackground();
                }
                Logger.debug("DefaultAutopilotSessionController", "onActivityStop(), activity counter = " + activeActivities.size() + " activityName = " + activityName
                        + ", thread id = " + Thread.currentThread().getId());
            }
        });
    }

    @WorkerThread
    @Override
    public void enterForeground() {
        if (inSession) {
            Logger.debug("DefaultAutopilotSessionController", "enterForeground() duration = " + ((System.currentTimeMillis() - sessionStartMs) / 1000.0));
        }
        // Clears only this handler's posts, i.e. the delayed end from enterBackground(). Posts on
        // activityHandler stay queued.
        sessionEndHandler.removeCallbacksAndMessages(null);
        super.enterForeground();
        // inSession stays true while an end is only pending, so the session simply continues. Once
        // the delayed end has run it is false, and a new session starts.
        if (!inSession) {
            startSession();
        }
    }
}
