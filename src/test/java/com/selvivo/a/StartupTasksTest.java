package com.selvivo.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartupTasksTest {

    @Test
    public void runsTheNamedTasksInTheirOrder() {
        final List<String> ran = new ArrayList<>();
        List<StartupTask> tasks = new ArrayList<>();
        tasks.add(new StartupTask("initConfig", () -> ran.add("config")));
        tasks.add(new StartupTask("AddObservers", () -> ran.add("observers")));
        tasks.add(new StartupTask("initAd", () -> ran.add("ads")));
        StartupTasks.run(tasks);
        assertEquals(Arrays.asList("config", "observers", "ads"), ran);
    }
}
