package com.oblario.coin.cn;

import android.os.Process;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The app's process, as the code reads it from /proc/<pid>: unless a test sets a pid, the pid is
 * that of a process of this machine named as the app (its cmdline is the package name, its stat
 * has CPU ticks), started once for the JVM (robolectric.properties registers this shadow).
 */
@Implements(Process.class)
public class AppProcessShadow extends ShadowProcess {
    private static int appPid;

    @Implementation
    protected static synchronized int myPid() {
        int pid = ShadowProcess.myPid();
        if (pid != 0) {
            return pid;
        }
        if (appPid == 0) {
            try {
                final java.lang.Process app = new ProcessBuilder("bash", "-c", "exec -a com.richflower.coin.cn sleep 600").start();
                Runtime.getRuntime().addShutdownHook(new Thread(app::destroy));
                appPid = (int) app.pid();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return appPid;
    }
}
