package net.vallara.autopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.server.AutopilotServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigUpgradeTest {
    private static final AutopilotServer SERVER = RemoteTestSupport.startServer();

    private static String storedEvents(Application app) {
        SQLiteDatabase db = DatabaseHelperManager.getInstance().getMainHelper(app, Topic.DEFAULT).getReadableDatabase();
        StringBuilder events = new StringBuilder();
        try (Cursor cursor = db.rawQuery("SELECT EVENT_JSON FROM TABLE_EVENTS UNION ALL SELECT EVENT_JSON FROM TABLE_NEW_USER_EVENTS", null)) {
            while (cursor.moveToNext()) {
                events.append(cursor.getString(0));
            }
        }
        return events.toString();
    }

    @Test
    public void newAppVersionTakesTheConfigOfItsAsset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the SDK ran before with version 1 of the app, which is now version 2
        app.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE).edit()
                .putInt("prefs_key_auto_pilot_config_version", 1).commit();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
        info.versionCode = 2;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        RemoteTestSupport.init(app);
        Robolectric.buildActivity(Activity.class).setup();

        // the asset's config is taken: the events it declares are stored, and its version is kept
        EventFacade.logEvent("withdraw_page_show");
        assertTrue(RemoteTestSupport.await(0, () -> storedEvents(app).contains("\"withdraw_page_show\"")));
        assertEquals(2, app.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE)
                .getInt("prefs_key_auto_pilot_config_version", 0));
    }
}
