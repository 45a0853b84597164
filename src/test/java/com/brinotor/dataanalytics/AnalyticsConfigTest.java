package com.brinotor.dataanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;

import com.brinotor.dataanalytics.db.EventProvider;
import com.brinotor.dataanalytics.util.DateUtils;
import com.brinotor.dataanalytics.uuid.IdManager;
import com.tormerio.app.framework.HSApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class AnalyticsConfigTest {

    @Test
    public void loggedEventIsStoredWithItsInfoAndServedByTheProvider() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Android creates the provider, which starts the SDK, before the app runs; Robolectric on
        // first use
        resolver.delete(EventProvider.getContentUri(), null, null);
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        AnalyticsConfig.logEvent("level_up", params);
        ShadowLooper.idleMainLooper();

        JSONObject event = null;
        try (Cursor cursor = resolver.query(EventProvider.getContentUri(), null, null, null, null)) {
            while (cursor.moveToNext()) {
                if ("level_up".equals(cursor.getString(cursor.getColumnIndex("eventName")))) {
                    event = new JSONObject(cursor.getString(cursor.getColumnIndex("event")));
                }
            }
        }
        assertNotNull(event);
        assertEquals("level_up", event.getString("event_name"));
        assertEquals(3, event.getJSONObject("event_params").getInt("level"));
        assertEquals(DateUtils.getDateInt(), event.getInt("event_info_date"));
        assertEquals(Build.BRAND, event.getString("device_info_brand"));
        assertEquals(com.tormerio.app.info.AppInfo.getVersionCode(HSApplication.getContext()), event.getInt("app_info_version_code"));
        // the pseudo id is kept: later events and calls get the same one
        String id = new IdManager().getId();
        assertEquals(id, event.getString("user_info_pseudo_id"));
        assertEquals(id, new IdManager().getId());
    }
}
