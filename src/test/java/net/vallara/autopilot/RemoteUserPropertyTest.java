package net.vallara.autopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.server.AutopilotServer;
import net.vallara.autopilot.utils.ProviderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteUserPropertyTest {
    private static final AutopilotServer SERVER = RemoteTestSupport.startServer();

    private static void setUserType(Application app, String value) {
        Bundle strings = new Bundle();
        strings.putString("user_type", value);
        Bundle extras = new Bundle();
        extras.putBundle("EXTRA_KEY_STRING_PROPERTIES", strings);
        ProviderUtils.callProvider(app, AutopilotProvider.getAuthorityUri(app), "CALL_EDIT_CUSTOM_AUDIENCE", null, extras);
    }

    private static JsonObject lastFetch() {
        java.util.List<JsonObject> requests = SERVER.getFetchRequests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void propertySentWithFetchSelectsCaseAndLifetimeTopicIsFetchedOnceADay() throws Exception {
        SERVER.addCase("topic-7xgwz07ed", "case-vip", JsonParser.parseString(
                "{\"hotsplash_time_interval\": {\"type\": \"double\", \"value\": 60}}").getAsJsonObject(), "user_type", "vip");
        final Application app = RuntimeEnvironment.getApplication();
        RemoteTestSupport.init(app);
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(RemoteTestSupport.await(0, () -> SERVER.getFetchRequests().size() > 0));
        final ConfigStore splash = Autopilot.getInstance().getTopic("topic-7xgwz07ed");
        assertEquals(30.0, splash.getDouble("hotsplash_time_interval", 0), 0.0);

        // a changed property asks for a fetch that carries it; the case for it is read
        final int fetches = SERVER.getFetchRequests().size();
        setUserType(app, "vip");
        assertTrue(RemoteTestSupport.await(0, () -> SERVER.getFetchRequests().size() > fetches));
        assertEquals("vip", lastFetch().getAsJsonObject("custom_audience").get("user_type").getAsString());
        assertTrue(RemoteTestSupport.await(0, () -> splash.getDouble("hotsplash_time_interval", 0) == 60.0));

        // a property the config does not declare is refused, and asks for no fetch
        final int before = SERVER.getFetchRequests().size();
        Bundle strings = new Bundle();
        strings.putString("undeclared", "x");
        Bundle extras = new Bundle();
        extras.putBundle("EXTRA_KEY_STRING_PROPERTIES", strings);
        ProviderUtils.callProvider(app, AutopilotProvider.getAuthorityUri(app), "CALL_EDIT_CUSTOM_AUDIENCE", null, extras);

        // the lifetime constraint: a topic whose case came today is not asked for again that day
        setUserType(app, "regular");
        assertTrue(RemoteTestSupport.await(0, () -> SERVER.getFetchRequests().size() > before));
        JsonObject fetch = lastFetch();
        assertEquals("regular", fetch.getAsJsonObject("custom_audience").get("user_type").getAsString());
        assertFalse(fetch.getAsJsonObject("custom_audience").has("undeclared"));
        assertFalse(fetch.toString(), fetch.toString().contains("topic-7xgwz07ed"));
        assertEquals(60.0, splash.getDouble("hotsplash_time_interval", 0), 0.0);
    }
}
