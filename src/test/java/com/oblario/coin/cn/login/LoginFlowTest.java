package com.oblario.coin.cn.login;

import static com.oblario.coin.cn.AppFlow.await;
import static com.oblario.coin.cn.AppFlow.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.oblario.coin.cn.common.utils.PermissionUtils;
import com.oblario.coin.cn.profile.UserManager;
import com.oblario.coin.cn.server.AppServer;
import com.richflower.coin.cn.R;
import com.tormerio.app.privacy.PrivacyConsent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Login: the privacy agreement first, then WeChat sign-in (stand-in) and the app server's login,
 * back to the launch screen marked as coming from login; permissions refused for good are granted
 * in the app's settings screen; the agreement pages open in WebLoadActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("com.oblario.coin.cn.server", new AppServer().getBaseUrl());
    }

    @Test
    public void agreementThenWeChatSignInReturnsToTheLaunch() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.button_agree).performClick();
        assertTrue(PrivacyConsent.isPrivacyGranted());

        activity.findViewById(R.id.button_login_wechat).performClick();
        Intent launch = nextStarted();
        assertEquals(GemMineLaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("extra_from_login", false));
        assertTrue(UserManager.INSTANCE.hasToken());
    }

    @Test
    public void permissionsGrantedInTheSettingsScreenLeaveThePermissionPage() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_agree).performClick();
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(1002, PermissionUtils.allPermissions, new int[]{denied, denied});

        activity.findViewById(R.id.button_permission_authorize).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.allPermissions);
        controller.restart();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertNotNull(activity.findViewById(R.id.button_login_wechat));
    }

    @Test
    public void agreementPagesOpenInTheWebScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebLoadActivity.start(from, "file:///android_asset/agreement/user_agreement.html", R.string.settings_user_agreement);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebLoadActivity page = Robolectric.buildActivity(WebLoadActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.web_content_view);
        assertEquals("file:///android_asset/agreement/user_agreement.html", shadowOf(webView).getLastLoadedUrl());
    }
}
