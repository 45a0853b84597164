package com.selvivo.a;

import android.os.SystemClock;

import androidx.core.os.TraceCompat;

import net.vallara.common.utils.Logger;

import java.util.List;

/**
 * Runs the start-up tasks in their order on the calling thread, each in a trace section of its
 * name, and logs how long each took.
 */
public class StartupTasks {

    public static void run(List<StartupTask> tasks) {
        for (StartupTask task : tasks) {
            long start = SystemClock.elapsedRealtime();
            TraceCompat.beginSection(task.getName());
            try {
                task.run();
            } finally {
                TraceCompat.endSection();
            }
            Logger.debug("StartupTasks", task.getName() + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
