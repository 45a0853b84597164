package com.tormerio.commons.scheduler;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleRunnable implements Runnable {

    LifecycleOwner owner;

    private Runnable task;

    private GenericLifecycleObserver observer;

    @Override
    public void run() {
        if (task == null || owner == null) {
            return;
        }

        task.run();

        owner.getLifecycle().removeObserver(observer);
    }
}
