package net.vallara.autopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonParser;

import net.vallara.autopilot.rtot.TestAlertActivity;
import net.vallara.autopilot.server.AutopilotServer;
import net.vallara.autopilot.utils.WarningAlertActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemotePopupTest {
    private static final AutopilotServer SERVER = RemoteTestSupport.startServer();
    private static final List<Intent> STARTED = new ArrayList<>();

    /**
     * The intent that started the activity, among those the app started.
     */
    private static Intent started(Application app, Class<?> activity) throws Exception {
        final Intent[] found = new Intent[1];
        RemoteTestSupport.await(0, () -> {
            for (Intent intent = Shadows.shadowOf(app).getNextStartedActivity(); intent != null;
                    intent = Shadows.shadowOf(app).getNextStartedActivity()) {
                STARTED.add(intent);
            }
            for (Intent intent : STARTED) {
                if (intent.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        assertNotNull(activity.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /**
     * Shows the alert activity of the intent: its dialog's title and text, and its button.
     */
    private static void shown(Intent intent, Class<? extends Activity> activity, String title, String text) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(text, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // its button closes the dialog, and the activity with it
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void fetchedPopupAndServerWarningOpenTheirAlerts() throws Exception {
        SERVER.addCase("topic-7w1p0pup1", "case-popup", JsonParser.parseString(
                "{\"start_time\": {\"type\": \"string\", \"value\": \"\"}, \"end_time\": {\"type\": \"string\", \"value\": \"\"},"
                        + " \"title\": {\"type\": \"string\", \"value\": \"Notice\"},"
                        + " \"body\": {\"type\": \"string\", \"value\": \"Withdrawals open at 10:00\"}}").getAsJsonObject());
        Application app = RuntimeEnvironment.getApplication();
        // the server's warnings are shown to developers: in a debuggable build
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        RemoteTestSupport.init(app);
        final ConfigStore popup = Autopilot.getInstance().getTopic("topic-7w1p0pup1");
        // (a debuggable build's reads of a value not there yet fail)
        assertTrue(RemoteTestSupport.await(0, () -> {
            try {
                return !popup.getString("body", "").isEmpty();
            } catch (AssertionError notYet) {
                return false;
            }
        }));

        // the session start shows the fetched popup, with its title and text; its fetch, which
        // the server refuses as out of date, shows the server's message
        SERVER.setJsonId("gem-mine-remote-2");
        Robolectric.buildActivity(Activity.class).setup();
        shown(started(app, TestAlertActivity.class), TestAlertActivity.class, "Notice", "Withdrawals open at 10:00");
        shown(started(app, WarningAlertActivity.class), WarningAlertActivity.class, "Autopilot Warning",
                "config gem-mine-local-1 is out of date, the server has gem-mine-remote-2");
    }
}
