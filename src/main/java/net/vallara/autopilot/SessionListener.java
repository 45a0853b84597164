package net.vallara.autopilot;

public abstract class SessionListener {
    private net.vallara.autopilot.session.SessionListener tracker;

    /**
     * Package-private so only Autopilot attaches the tracker. Until then, every method below is a
     * no-op.
     */
    void setTracker(net.vallara.autopilot.session.SessionListener tracker) {
        this.tracker = tracker;
    }

    public void start() {
        if (tracker != null)
            tracker.onSessionStart();
    }

    public void stop() {
        if (tracker != null)
            tracker.onEnterForeground();
    }

    public void pause() {
        if (tracker != null)
            tracker.onEnterBackground();
    }

    /**
     * timeWindow is passed unchanged to the tracker.
     */
    public void startDelayed(long timeWindow) {
        if (tracker != null)
            tracker.onSessionEnd(timeWindow);
    }
}
