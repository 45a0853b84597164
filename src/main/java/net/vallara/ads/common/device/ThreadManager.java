package net.vallara.ads.common.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad SDK's threads: the main handler, the controller handler (placement controllers run their
 * state on it), the work handler (adapter loads, event logging, HTTP callbacks, timers) and a pool
 * for blocking work. The handler threads start on first use.
 */
public class ThreadManager {

    private static volatile ThreadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Handler controllerHandler;
    private Handler workHandler;

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    private ThreadManager() {
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public synchronized Handler getControllerHandler() {
        if (controllerHandler == null) {
            controllerHandler = startHandler("AdController");
        }
        return controllerHandler;
    }

    public synchronized Handler getHandler() {
        if (workHandler == null) {
            workHandler = startHandler("AdWork");
        }
        return workHandler;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Runs the runnable on the pool.
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    private static Handler startHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }
}
