package com.tormerio.app.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import com.tormerio.appframework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PrivacyConsentTest.App.class)
public class PrivacyConsentTest {

    public static class App extends PrivacyApplication {
        int started;

        @Override
        protected void initAfterPrivacy() {
            started++;
        }
    }

    @Test
    public void freshUserStartsOnlyAfterAgreeingInTheConsentAlert() {
        App app = (App) RuntimeEnvironment.getApplication();
        // first launch, nothing answered: the app does not start
        assertFalse(PrivacyConsent.isPrivacyGranted());
        assertEquals(0, app.started);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyConsent.setPendingCallback(new Runnable() {
            @Override
            public void run() {
                app.initFramework();
                app.started++;
            }
        });
        AlertDialog dialog = PrivacyConsent.showConsentAlert(activity);
        dialog.findViewById(R.id.button_continue).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(1, app.started);
        assertTrue(PrivacyConsent.isPrivacyGranted());

        // the next start finds the answer and starts at once
        app.onCreate();
        assertEquals(2, app.started);
    }

    @Test
    public void sayingNoClosesTheActivityAndGrantsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = PrivacyConsent.showConsentAlert(activity);
        dialog.findViewById(R.id.button_no).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(PrivacyConsent.isPrivacyGranted());
    }
}
