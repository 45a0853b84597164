package com.selvivo.util;

/**
 * The short name under which callers post to {@link BackgroundExecutor}.
 */
public class k {

    public static void a(Runnable task) {
        BackgroundExecutor.post(task);
    }

    public static void a(Runnable task, long delayMillis) {
        BackgroundExecutor.postDelayed(task, delayMillis);
    }
}
