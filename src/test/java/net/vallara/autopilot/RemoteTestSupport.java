package net.vallara.autopilot;

import android.app.Application;

import net.vallara.autopilot.server.AutopilotServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The autopilot server stand-in that the SDK is pointed at, and waiting on the SDK's worker threads.
 */
final class RemoteTestSupport {
    private RemoteTestSupport() {
    }

    /**
     * Starts the stand-in and points net.vallara.autopilot.server at it; called before the SDK starts.
     */
    static AutopilotServer startServer() {
        try {
            AutopilotServer server = new AutopilotServer();
            System.setProperty("net.vallara.autopilot.server", server.getBaseUrl());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void init(Application app) {
        Autopilot.getInstance().init(new AutopilotConfig.Builder(app, new ArrayList<String>()).build());
    }

    /**
     * Runs the main looper (the clock moving on by the given seconds each round) until the condition holds.
     */
    static boolean await(int clockSeconds, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            if (condition.call()) {
                return true;
            }
            ShadowLooper.idleMainLooper(clockSeconds, TimeUnit.SECONDS);
            Thread.sleep(10);
        }
        return condition.call();
    }
}
