package com.brinotor.dataanalytics.init;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import com.brinotor.dataanalytics.db.EventProvider;
import com.tormerio.app.framework.HSApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class ModuleInitializerTest {

    @Test
    public void cityIsUnknownWithoutLocationPermission() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(EventProvider.getContentUri(), null, null);
        ShadowLooper.idleMainLooper();
        resolver.delete(EventProvider.getContentUri(), null, null);

        new ModuleInitializer().start();
        ShadowLooper.idleMainLooper();

        try (Cursor cursor = resolver.query(EventProvider.getContentUri(), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            JSONObject event = new JSONObject(cursor.getString(cursor.getColumnIndex("event")));
            assertEquals("location", event.getString("event_name"));
            assertEquals("unknown", event.getJSONObject("event_params").getString("city"));
        }
    }
}
