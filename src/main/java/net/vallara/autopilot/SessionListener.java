package net.vallara.autopilot;

import net.vallara.autopilot.session.SessionTracker;

public abstract class SessionListener {
    private SessionTracker tracker;

    /**
     * Package-private so only Autopilot attaches the tracker. Until then, every method below is a
     * no-op.
     */
    void setTracker(SessionTracker tracker) {
        this.tracker = tracker;
    }

    public void start() {
        if (tracker != null)
            tracker.start();
    }

    public void stop() {
        if (tracker != null)
            tracker.stop();
    }

    public void pause() {
        if (tracker != null)
            tracker.pause();
    }

    /**
     * timeWindow is passed unchanged to the tracker.
     */
    public void startDelayed(long timeWindow) {
        if (tracker != null)
            tracker.startDelayed(timeWindow);
    }
}
