package com.selvivo.a;

/**
 * A named start-up task, run by {@link StartupTasks}.
 */
public class StartupTask {

    private final String name;
    private final Runnable task;

    public StartupTask(String name, Runnable task) {
        this.name = name;
        this.task = task;
    }

    public String getName() {
        return name;
    }

    public void run() {
        task.run();
    }
}
