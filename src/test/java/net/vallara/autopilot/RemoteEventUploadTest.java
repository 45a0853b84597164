package net.vallara.autopilot;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;

import net.vallara.autopilot.server.AutopilotServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteEventUploadTest {
    private static final AutopilotServer SERVER = RemoteTestSupport.startServer();

    private static boolean uploaded(String eventName) {
        for (JsonObject event : SERVER.getEvents()) {
            if (eventName.equals(event.get("name").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsAreUploadedAndKeptWhenAnUploadFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteTestSupport.init(app);
        // events go up once a fetch has told the SDK the device's state (before that nothing goes):
        // with the first session ended after the fetch, its end or the fetch's completion uploads
        // the session's main_app_open, whichever comes last
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(RemoteTestSupport.await(0, () -> !SERVER.getFetchRequests().isEmpty()));
        first.pause().stop();
        assertTrue(RemoteTestSupport.await(1, () -> uploaded("main_app_open")));

        // the next session's end uploads the stored events; the server refuses them
        SERVER.setDown(true);
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        EventFacade.logEvent("app_open");
        final int submits = SERVER.getSubmitCount();
        second.pause().stop();
        assertTrue(RemoteTestSupport.await(1, () -> SERVER.getSubmitCount() > submits));
        RemoteTestSupport.await(0, () -> false);

        // the refused batch is kept and goes with the next upload
        SERVER.setDown(false);
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertTrue(RemoteTestSupport.await(1, () -> uploaded("app_open")));
    }
}
