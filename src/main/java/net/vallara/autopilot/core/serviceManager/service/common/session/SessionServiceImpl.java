/*
 * Keeps one in-memory session at a time and passes its events to four listener lists. The volatile
 * active flag guards startSession and endSession, so a repeated start or end only logs a warning.
 * The session id and duration are set and cleared around that flag. Foreground and background
 * calls only notify their listeners and neither check nor change session state. Each notify loop
 * walks a copy of its list, so listeners added or removed during a callback take effect from the
 * next event.
 */
package net.vallara.autopilot.core.serviceManager.service.common.session;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.autopilot.utils.Logger;

public class SessionServiceImpl extends SessionService {
    private static final String TAG = "SessionServiceImpl";

    private String                                      sessionId;
    private long                                        sessionStartTime;
    /**
     * Copy-on-write lists let listeners be added or removed from other threads during a notify; a
     * listener added twice is called twice, and one remove drops one copy.
     */
    private CopyOnWriteArrayList<SessionStartListener>  startListeners      = new CopyOnWriteArrayList<SessionStartListener>();
    private CopyOnWriteArrayList<SessionEndListener>    endListeners        = new CopyOnWriteArrayList<SessionEndListener>();
    private CopyOnWriteArrayList<SessionBackgroundListener>    backgroundListeners = new CopyOnWriteArrayList<SessionBackgroundListener>();
    private CopyOnWriteArrayList<SessionForegroundListener>    foregroundListeners = new CopyOnWriteArrayList<SessionForegroundListener>();

    /**
     * volatile makes a change made on one thread visible to isActive on other threads.
     */
    private volatile boolean  active                                         = false;
    /**
     * 0 until the first end; after that it keeps the last recorded value until the next end
     * overwrites it.
     */
    private double                                      sessionDuration = 0;

    @Override
    public void endSession(long timeInMills) {
        endSessionNow(timeInMills);
    }

    @Override
    public void startSession() {
        startSessionNow();
    }

    @Override
    public void enterBackground(long timeInMills) {
        // Runs whether or not a session is active.
        notifyBackgroundListeners(timeInMills);
    }

    @Override
    public void enterForeground() {
        notifyForegroundListeners();
    }

    @Override
    public void addSessionBackgroundListener(SessionBackgroundListener backgroundListener) {
        // getClass on the argument means a null listener throws here before it can be added.
        Logger.debug(TAG, "addSessionBackgroundListener listener = "+ backgroundListener.getClass().getSimpleName());
        backgroundListeners.add(backgroundListener);
    }

    @Override
    public void removeSessionBackgroundListener(SessionBackgroundListener backgroundListener) {
        Logger.debug(TAG, "removeSessionBackgroundListener listener = "+ backgroundListener.getClass().getSimpleName());
        backgroundListeners.remove(backgroundListener);
    }

    @Override
    public void addSessionEndListener(SessionEndListener endListener) {
        Logger.debug(TAG, "addSessionEndListener listener = "+ endListener.getClass().getSimpleName());
        endListeners.add(endListener);
    }

    @Override
    public void removeSessionEndListener(SessionEndListener endListener) {
        Logger.debug(TAG, "removeSessionEndListener listener = "+ endListener.getClass().getSimpleName());
        endListeners.remove(endListener);
    }

    @Override
    public void addSessionForegroundListener(SessionForegroundListener foregroundListener) {
        Logger.debug(TAG, "addSessionForegroundListener listener = "+ foregroundListener.getClass().getSimpleName());
        foregroundListeners.add(foregroundListener);
    }

    @Override
    public void removeSessionForegroundListener(SessionForegroundListener foregroundListener) {
        Logger.debug(TAG, "removeSessionForegroundListener listener = "+ foregroundListener.getClass().getSimpleName());
        foregroundListeners.remove(foregroundListener);
    }

    @Override
    public void addSessionStartListener(SessionStartListener startListener) {
        Logger.debug(TAG, "addSessionStartListener listener = "+ startListener.getClass().getSimpleName());
        startListeners.add(startListener);
    }

    @Override
    public void removeSessionStartListener(SessionStartListener startListener) {
        Logger.debug(TAG, "removeSessionStartListener listener = "+ startListener.getClass().getSimpleName());
        startListeners.remove(startListener);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String getSessionId() {
        // Null before the first start and again after each end.
        return sessionId;
    }

    @Override
    public double getSessionDuration() {
        return (double) sessionDuration;
    }

    @Override
    protected boolean shouldInit() {
        return true;
    }

    private void startSessionNow() {
        // A second start while active is ignored, so the id and start time stay those of the
        // running session.
        if (active) {
            Logger.warn(TAG, "startSession(), duplicated session START!, thread id = "+ Thread.currentThread().getId());
            return;
        }
        Logger.debug(TAG, "startSession(), start, thread id = "+ Thread.currentThread().getId());
        // The flag and a new id are set before start listeners run, so those listeners already see
        // isActive true and the new id.
        active = true;
        beginSession();
        Logger.debug(TAG, "startSession(), stop, thread id = "+ Thread.currentThread().getId());

        for (SessionStartListener listener : new ArrayList<SessionStartListener>(startListeners)) {
            if (listener != null) {
                listener.onSessionStart();
            }
        }
    }

    private void endSessionNow(long timeInMills) {
        if (!active) {
            Logger.warn(TAG, "endSession(), duplicated session END!, thread id = "+ Thread.currentThread().getId());
            return;
        }
        Logger.debug(TAG, "endSession(), start, thread id = "+ Thread.currentThread().getId());
        // Duration is recorded before the flag drops and before end listeners run, so they read
        // the new value.
        recordSessionDuration(timeInMills);
        active = false;
        Logger.debug(TAG, "endSession(), stop, thread id = "+ Thread.currentThread().getId());

        for (final SessionEndListener endListener : new ArrayList<SessionEndListener>(endListeners)) {
            endListener.onSessionEnd(timeInMills);
        }

        // Cleared only after the end listeners, so they can still read the ended session's id.
        clearSessionId();
    }

    private void notifyBackgroundListeners(long timeInMills) {
        for (final SessionBackgroundListener backgroundListener : new ArrayList<SessionBackgroundListener>(
                backgroundListeners)) {
            backgroundListener.onSessionBackground(timeInMills);
        }
    }

    private void notifyForegroundListeners() {
        for (final SessionForegroundListener foregroundListener : new ArrayList<SessionForegroundListener>(
                foregroundListeners)) {
            foregroundListener.onSessionForeground();
        }
    }

    private void beginSession() {
        // The start time is only used by recordSessionDuration as a marker that a start happened.
        sessionStartTime = System.currentTimeMillis();
        sessionId = UUID.randomUUID().toString();
    }

    private void recordSessionDuration(long timeInMills) {
        if (sessionStartTime > 0) {
            // Stores timeInMills divided by 1000.0, so 90000 becomes 90.0. Resetting the start
            // time to -1 means a second call before the next beginSession leaves the duration
            // unchanged.
            sessionDuration = timeInMills / 1000.0;
            sessionStartTime = -1;
        }
    }

    private void clearSessionId() {
        sessionId = null;
    }
}
