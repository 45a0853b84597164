/*
 * Lifecycle observer that waits for the stored target event; when it arrives, the observer
 * unregisters itself from the runnable's owner and removes the pending runnable from the handler,
 * so the task never runs.
 */
package com.tormerio.commons.scheduler;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

class LifecycleRunnable$1 implements GenericLifecycleObserver {

    Lifecycle.Event targetEvent;

    Handler handler;

    LifecycleRunnable runnable;

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == targetEvent) {
            if (runnable.owner != null) {
                runnable.owner.getLifecycle().removeObserver(this);
            }
            handler.removeCallbacks(runnable);
        }
    }
}
