/*
 * Declares the contract for the app session lifecycle. It covers starting and ending a session,
 * reporting background and foreground moves, and querying the active state, id and duration. It
 * also adds and removes listeners for each of the four events.
 */
package net.vallara.autopilot.core.serviceManager.service.common.session;

import net.vallara.autopilot.core.serviceManager.ManagedService;

/**
 * Session 管理。
 */
public abstract class SessionService extends ManagedService {

    public abstract void endSession(long endTimeInMills);

    public abstract void addSessionBackgroundListener(SessionBackgroundListener backgroundListener);

    public abstract void addSessionEndListener(SessionEndListener endListener);

    public abstract void addSessionForegroundListener(SessionForegroundListener foregroundListener);

    public abstract void addSessionStartListener(SessionStartListener startListener);

    /**
     * The end and background calls take their event time in milliseconds from the caller, while
     * start and foreground take none.
     */
    public abstract void enterBackground(long backgroundTimeInMills);

    public abstract void removeSessionBackgroundListener(SessionBackgroundListener backgroundListener);

    public abstract void removeSessionEndListener(SessionEndListener endListener);

    public abstract void removeSessionForegroundListener(SessionForegroundListener foregroundListener);

    public abstract void removeSessionStartListener(SessionStartListener startListener);

    public abstract boolean isActive();

    public abstract String getSessionId();

    public abstract double getSessionDuration();

    public abstract void startSession();

    public abstract void enterForeground();
}
