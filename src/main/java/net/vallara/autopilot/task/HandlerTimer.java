/*
 * Runs a Runnable on a Handler after a delay, once or repeatedly, until cancel() is called. Every
 * public method funnels into the private schedule. That method wraps the runnable in a task that
 * checks the cancelled flag before each run.
 */
package net.vallara.autopilot.task;

import android.os.Handler;

public class HandlerTimer {

    private Runnable task;
    private long period;
    private long initialDelay;
    private boolean cancelled;
    private boolean repeating;
    private Handler handler;

    private void schedule(long initialDelay, long period, boolean repeating, final Handler handler,
                          final Runnable runnable) {
        this.period = period;
        this.initialDelay = initialDelay;
        this.repeating = repeating;
        this.handler = handler;
        cancelled = false;
        task = new Runnable() {
            public void run() {
                if (!cancelled && null != task) {
                    runnable.run();
                    if (HandlerTimer.this.repeating) {
                        // The next run is posted only after this one finishes, so runs are period
                        // plus run time apart. For example, a period of 1000 and a 200 ms run
                        // start 1200 ms apart.
                        HandlerTimer.this.handler.postDelayed(task, HandlerTimer.this.period);
                    }
                }
            }
        };
        handler.postDelayed(task, initialDelay);
    }

    public void cancel() {
        cancelled = true;
        if (null != handler) {
            handler.removeCallbacks(task);
        }
        task = null;
    }

    public void scheduleRepeating(int period, Runnable runnable, int initialDelay) {
        // The no-argument Handler binds to the calling thread's Looper, here and in runOnce and
        // schedule(Runnable, long), so the calling thread must have one. The arguments come in the
        // order period, runnable, initial delay.
        schedule(initialDelay, period, true, new Handler(), runnable);
    }

    public void runOnce(Runnable runnable) {
        schedule(0, 0, false, new Handler(), runnable);
    }

    /**
     * Runs the runnable once, after the delay.
     */
    public void schedule(Runnable runnable, long delay) {
        schedule(delay, 0, false, new Handler(), runnable);
    }

    /**
     * Runs the runnable on the given handler after initialDelay, then every period.
     */
    public void schedule(long initialDelay, Runnable runnable, Handler handler, long period) {
        schedule(initialDelay, period, true, handler, runnable);
    }
}
