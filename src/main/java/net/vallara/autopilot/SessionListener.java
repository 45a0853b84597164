/*
 * Public session hooks that forward start, foreground, background and end events to an internal
 * tracker. Autopilot sets the tracker during init, and every hook does nothing until then.
 */
package net.vallara.autopilot;

public abstract class SessionListener {
    /**
     * Assigned only through the package-private setter, which Autopilot.registerSession calls.
     */
    private net.vallara.autopilot.session.SessionListener tracker;

    void setTracker(net.vallara.autopilot.session.SessionListener tracker) {
        this.tracker = tracker;
    }

    public void startSession() {
        if (tracker != null)
            tracker.onSessionStart();
    }

    public void enterForeground() {
        if (tracker != null)
            tracker.onEnterForeground();
    }

    public void enterBackground() {
        if (tracker != null)
            tracker.onEnterBackground();
    }

    /**
     * duration is passed unchanged to the tracker.
     */
    public void endSession(long duration) {
        if (tracker != null)
            tracker.onSessionEnd(duration);
    }
}
