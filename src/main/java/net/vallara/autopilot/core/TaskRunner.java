package net.vallara.autopilot.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's threads. post/postDelayed/schedule run in order on one worker thread; execute,
 * runAsync and executeInBackground run on a pool; runOnMainThread on the main thread.
 */
public class TaskRunner {
    /**
     * The delay of postDelayed.
     */
    private static final long DEFAULT_DELAY_MILLIS = 3000;

    private static volatile Handler workHandler;
    private static volatile Handler mainHandler;
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static Handler getWorkHandler() {
        if (workHandler == null) {
            synchronized (TaskRunner.class) {
                if (workHandler == null) {
                    HandlerThread thread = new HandlerThread("AutopilotWork");
                    thread.start();
                    workHandler = new Handler(thread.getLooper());
                }
            }
        }
        return workHandler;
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (TaskRunner.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static void post(Runnable runnable) {
        getWorkHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable) {
        getWorkHandler().postDelayed(runnable, DEFAULT_DELAY_MILLIS);
    }

    /**
     * Runs the runnable on the worker thread after initialDelay ms, then again every period ms; a
     * period of 0 or less runs it once.
     */
    public static void schedule(final Runnable runnable, long initialDelay, final long period) {
        getWorkHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                if (period > 0) {
                    getWorkHandler().postDelayed(this, period);
                }
            }
        }, initialDelay);
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        execute(runnable);
    }

    public static void executeInBackground(Runnable runnable) {
        execute(runnable);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }
}
