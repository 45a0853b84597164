package com.selvivo.a;

/**
 * A named start-up task, run by {@link c_2}.
 */
public class a_2 {

    private final String name;
    private final Runnable task;

    public a_2(String name, Runnable task) {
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
