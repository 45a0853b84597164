package com.oblario.coin.cn.common.analytics;

import static com.oblario.coin.cn.AppFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinotor.dataanalytics.db.EventProvider;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.serviceManager.Topic;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app event goes out, as AdEvents sends it, to each sink the app joined at its start:
 * autopilot's event log, Umeng and the analytics SDK's event store (with the config params).
 */
@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {

    private static List<String> autopilotEvents(Application app) {
        List<String> events = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelperManager.getInstance().getMainHelper(app, Topic.DEFAULT).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT EVENT_JSON FROM TABLE_EVENTS UNION ALL SELECT EVENT_JSON FROM TABLE_NEW_USER_EVENTS", null)) {
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0));
            }
        }
        return events;
    }

    private static JSONObject analyticsEvent(String name) throws Exception {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(EventProvider.getContentUri(), null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (name.equals(cursor.getString(cursor.getColumnIndex("eventName")))) {
                    return new JSONObject(cursor.getString(cursor.getColumnIndex("event")));
                }
            }
        }
        return null;
    }

    @Test
    public void ecpmEventReachesAutopilotUmengAndAnalytics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdEvents.ecpmCollection(1.23456f, 2.5f, "interstitial");

        assertTrue(await(() -> autopilotEvents(app).stream().anyMatch(e -> e.contains("ecpm_collection"))));
        MobclickAgent.Event umeng = MobclickAgent.getEvents().stream()
                .filter(e -> e.name.equals("ecpm_collection")).findFirst().get();
        assertEquals("interstitial", umeng.params.get("type"));
        assertEquals("1.234", umeng.params.get("cpm_value"));
        assertTrue(await(() -> analyticsEvent("ecpm_collection") != null));
        JSONObject params = analyticsEvent("ecpm_collection").getJSONObject("event_params");
        assertEquals("interstitial", params.getString("type"));
        assertEquals(1.234, params.getDouble("cpm_value"), 1e-6);
        assertTrue(params.has("configid"));
        assertTrue(params.has("splash_switch"));
    }
}
