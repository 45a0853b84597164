package com.tormerio.app.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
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
    public void freshUserStartsOnlyAfterAgreeing() {
        App app = (App) RuntimeEnvironment.getApplication();
        // first launch, nothing answered: the app does not start
        assertFalse(PrivacyConsent.isPrivacyGranted());
        assertEquals(0, app.started);

        PrivacyConsent.setPendingCallback(new Runnable() {
            @Override
            public void run() {
                app.initFramework();
                app.started++;
            }
        });
        // the app's agreement (LoginActivity's PrivacyAgreementDialog) grants it
        PrivacyConsent.grantPrivacy();
        assertEquals(1, app.started);
        assertTrue(PrivacyConsent.isPrivacyGranted());

        // the next start finds the answer and starts at once
        app.onCreate();
        assertEquals(2, app.started);
    }
}
