package net.vallara.autopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonParser;

import net.vallara.autopilot.server.AutopilotServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigFetchTest {
    private static final AutopilotServer SERVER = RemoteTestSupport.startServer();

    @Test
    public void fetchedCaseIsReadAndKeptWhenAFetchFails() throws Exception {
        SERVER.addCase("topic-7xgwz07ed", "case-remote-1", JsonParser.parseString(
                "{\"hotsplash_time_interval\": {\"type\": \"double\", \"value\": 45},"
                        + " \"splash_timeout_interval\": {\"type\": \"double\", \"value\": 5, \"strategy\": \"sole\", \"values\": []}}").getAsJsonObject());
        Application app = RuntimeEnvironment.getApplication();
        RemoteTestSupport.init(app);

        // the fetch at start stores the server's case: the topic reads its value, not the asset's 30
        final ConfigStore splash = Autopilot.getInstance().getTopic("topic-7xgwz07ed");
        assertTrue(RemoteTestSupport.await(0, () -> splash.getDouble("hotsplash_time_interval", 0) == 45.0));
        // a variation whose "values" list is empty reads as its own value
        assertEquals(5.0, splash.getDouble("splash_timeout_interval", 0), 0.0);
        assertEquals(app.getPackageName(), SERVER.getFetchRequests().get(0)
                .getAsJsonObject("audience").get("bundle_id").getAsString());

        // a session start fetches again; while that fetch fails, the stored case stays
        SERVER.setDown(true);
        final int requests = SERVER.getRequestCount();
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(RemoteTestSupport.await(0, () -> SERVER.getRequestCount() > requests));
        RemoteTestSupport.await(0, () -> false);
        assertEquals(45.0, splash.getDouble("hotsplash_time_interval", 0), 0.0);
    }
}
