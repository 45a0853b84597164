package com.tormerio.commons.scheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LifecycleRunnableTest {

    @Test
    public void runsUnlessTheCancelEventComesFirst() {
        final int[] runs = {0};
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = () -> runs[0]++;

        ActivityController<AppCompatActivity> kept = Robolectric.buildActivity(AppCompatActivity.class).setup();
        handler.postDelayed(new LifecycleRunnable(kept.get(), handler, Lifecycle.Event.ON_DESTROY, task), 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, runs[0]);

        ActivityController<AppCompatActivity> closed = Robolectric.buildActivity(AppCompatActivity.class).setup();
        handler.postDelayed(new LifecycleRunnable(closed.get(), handler, Lifecycle.Event.ON_DESTROY, task), 1000);
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, runs[0]);
    }
}
