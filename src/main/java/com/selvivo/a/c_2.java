package com.selvivo.a;

import android.os.SystemClock;

import androidx.core.os.TraceCompat;

import net.vallara.common.utils.Logger;

import java.util.List;

/**
 * Runs the start-up tasks in their order on the calling thread, each in a trace section of its
 * name, and logs how long each took.
 */
public class c_2 {

    public static void a(List<a_2> tasks) {
        for (a_2 task : tasks) {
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
