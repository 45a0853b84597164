package net.vallara.autopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonParser;

import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.serviceManager.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutopilotTest {

    /**
     * The names of the events stored in the SDK's event tables, read through the SDK's own
     * database helper, in the order they were stored.
     */
    private static List<String> storedEventNames(Application app) {
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelperManager.getInstance().getMainHelper(app, Topic.DEFAULT).getReadableDatabase();
        for (String table : new String[]{"TABLE_EVENTS", "TABLE_NEW_USER_EVENTS"}) {
            try (Cursor cursor = db.rawQuery("SELECT EVENT_JSON FROM " + table + " ORDER BY EVENT_ID", null)) {
                while (cursor.moveToNext()) {
                    names.add(JsonParser.parseString(cursor.getString(0)).getAsJsonObject().get("name").getAsString());
                }
            }
        }
        return names;
    }

    /**
     * Events are logged on the SDK's worker threads; waits until the given one is stored.
     */
    private static List<String> awaitStored(Application app, String eventName, boolean advanceClock) throws InterruptedException {
        List<String> names = storedEventNames(app);
        for (int i = 0; i < 1000 && !names.contains(eventName); i++) {
            ShadowLooper.idleMainLooper(advanceClock ? 1 : 0, TimeUnit.SECONDS);
            Thread.sleep(10);
            names = storedEventNames(app);
        }
        return names;
    }

    /**
     * One run from Application start, as the app joins the SDK: the SDK keeps process-wide state
     * (its singleton, database helpers and worker threads), so its jobs are checked in one test.
     */
    @Test
    public void initTopicsEventsAndSessions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Autopilot.getInstance().init(new AutopilotConfig.Builder(app, new ArrayList<String>()).build());

        // values of topic-7xgwz07ed come from assets/autopilot_sdk_config.json, not the defaults
        ConfigStore splash = Autopilot.getInstance().getTopic("topic-7xgwz07ed");
        assertTrue(splash.getBoolean("if_hotsplash_open", false));
        assertEquals(30.0, splash.getDouble("hotsplash_time_interval", 0.0), 0.0);
        // a value the config lacks, and a topic it lacks, give the caller's default
        assertEquals(3.5, splash.getDouble("no_such_value", 3.5), 0.0);
        assertEquals(7.0, Autopilot.getInstance().getTopic("topic-unknown").getDouble("x", 7.0), 0.0);

        // trigger records a topic event, logEvent an app event
        Autopilot.getInstance().getTopic("topic-7xgwz07ed").trigger("splash_page_show");
        EventFacade.logEvent("app_open");
        awaitStored(app, "app_open", false);
        List<String> stored = awaitStored(app, "splash_page_show", false);
        assertTrue(stored.toString(), stored.contains("splash_page_show"));
        assertTrue(stored.toString(), stored.contains("app_open"));

        // events the config does not declare, for the app or for the topic, are not stored
        EventFacade.logEvent("undeclared_event");
        Autopilot.getInstance().getTopic("topic-7xgwz07ed").trigger("frontad_show");
        EventFacade.logEvent("withdraw_page_show");
        stored = awaitStored(app, "withdraw_page_show", false);
        assertTrue(stored.toString(), stored.contains("withdraw_page_show"));
        assertFalse(stored.contains("undeclared_event"));
        assertFalse(stored.contains("frontad_show"));

        // a session starts with the first activity
        assertFalse(stored.contains("main_app_open"));
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        stored = awaitStored(app, "main_app_open", false);
        assertTrue(stored.toString(), stored.contains("main_app_open"));

        // another activity starting before the end delay has passed keeps the session open
        first.pause().stop();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        idleSeconds(30);
        assertFalse(storedEventNames(app).contains("main_app_close"));

        // with no activity left, the session ends once the end delay has passed: one session,
        // opened and closed once
        second.pause().stop();
        awaitStored(app, "main_app_close", true);
        idleSeconds(30);
        stored = storedEventNames(app);
        assertEquals(stored.toString(), 1, Collections.frequency(stored, "main_app_open"));
        assertEquals(stored.toString(), 1, Collections.frequency(stored, "main_app_close"));
    }

    private static void idleSeconds(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(10);
        }
    }
}
