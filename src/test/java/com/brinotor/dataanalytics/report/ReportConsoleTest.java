package com.brinotor.dataanalytics.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;

import com.brinotor.dataanalytics.AnalyticsConfig;
import com.brinotor.dataanalytics.db.EventProvider;
import com.brinotor.dataanalytics.server.AnalyticsUploadServer;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class, instrumentedPackages = "com.tormerio.commons.config",
        shadows = ReportConsoleTest.HiddenConfigSetting.class)
public class ReportConsoleTest {
    private static final String KEY = "0123456789abcdef";

    /**
     * The setting for the values the code reads under hidden (empty) config paths: the upload
     * address, read with the default "", and the encryption key, read without one. Other reads go
     * to the app's config.
     */
    @Implements(AppConfig.class)
    public static class HiddenConfigSetting {
        static String serverUrl = "";

        @Implementation
        protected static String getString(String defaultValue, String... path) {
            if (path.length == 0) {
                return defaultValue == null ? KEY : serverUrl;
            }
            Object value = AppConfig.get(path);
            return value instanceof String ? (String) value : defaultValue;
        }
    }

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void reportSendsStoredEventsAndClearsThem() throws Exception {
        AnalyticsUploadServer server = new AnalyticsUploadServer(KEY);
        try {
            HiddenConfigSetting.serverUrl = server.getUrl();
            clearEvents();
            logEvents(0, 10);

            new ReportConsole().triggerReport();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            for (int i = 0; i < 200 && (server.getReportCount() == 0 || countEvents() > 0); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }

            assertEquals(0, countEvents());
            Set<Integer> received = new HashSet<>();
            for (JSONObject event : server.getReceivedEvents()) {
                assertEquals("tap", event.getString("event_name"));
                received.add(event.getJSONObject("event_params").getInt("index"));
            }
            assertEquals(10, received.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void rowsStayWhenTooFewOrTheUploadFails() throws Exception {
        AnalyticsUploadServer stopped = new AnalyticsUploadServer(KEY);
        stopped.stop();
        AnalyticsUploadServer otherKey = new AnalyticsUploadServer("fedcba9876543210");
        try {
            HiddenConfigSetting.serverUrl = otherKey.getUrl();
            clearEvents();
            ReportConsole console = new ReportConsole();
            console.triggerReport();

            // fewer than the threshold of 10: nothing is sent
            logEvents(0, 9);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(9, countEvents());

            // the server refuses the report (it can't decrypt it): the rows stay
            logEvents(9, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            for (int i = 0; i < 200 && otherKey.getRequestCount() == 0; i++) {
                Thread.sleep(25);
            }
            settle();
            assertTrue(otherKey.getRequestCount() > 0);
            assertEquals(0, otherKey.getReportCount());
            assertEquals(10, countEvents());

            // no server answers: the rows stay
            HiddenConfigSetting.serverUrl = stopped.getUrl();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            settle();
            assertEquals(10, countEvents());
        } finally {
            otherKey.stop();
        }
    }

    private void logEvents(int from, int count) {
        for (int index = from; index < from + count; index++) {
            AnalyticsConfig.logEvent("tap", Collections.<String, Object>singletonMap("index", index));
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clears the table; the first use of the provider may queue its own start-up event, which the
     * second clear removes.
     */
    private void clearEvents() {
        resolver.delete(EventProvider.getContentUri(), null, null);
        ShadowLooper.idleMainLooper();
        resolver.delete(EventProvider.getContentUri(), null, null);
    }

    private int countEvents() {
        try (Cursor cursor = resolver.query(EventProvider.getContentUri(), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Lets the connection thread answer and the answer reach the main thread.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
