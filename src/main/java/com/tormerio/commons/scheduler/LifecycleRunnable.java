package com.tormerio.commons.scheduler;

import android.os.Handler;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * A task for a handler that is dropped from the handler when the owner's lifecycle reaches the
 * cancel event before it runs.
 */

public final class LifecycleRunnable implements Runnable {

    LifecycleOwner owner;

    private Runnable task;

    private GenericLifecycleObserver observer;

    public LifecycleRunnable(LifecycleOwner owner, Handler handler, Lifecycle.Event cancelEvent, Runnable task) {
        this.owner = owner;
        this.task = task;
        LifecycleRunnable$1 cancelObserver = new LifecycleRunnable$1();
        cancelObserver.targetEvent = cancelEvent;
        cancelObserver.handler = handler;
        cancelObserver.runnable = this;
        observer = cancelObserver;
        owner.getLifecycle().addObserver(observer);
    }

    @Override
    public void run() {
        if (task == null || owner == null) {
            return;
        }

        task.run();

        owner.getLifecycle().removeObserver(observer);
    }
}
