package com.oblario.coin.cn.login;

import static com.oblario.coin.cn.AppFlow.await;
import static com.oblario.coin.cn.AppFlow.findText;
import static com.oblario.coin.cn.AppFlow.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.oblario.coin.cn.GemMineApplication;
import com.oblario.coin.cn.profile.UserManager;
import com.oblario.coin.cn.server.AppServer;
import com.google.gson.Gson;
import com.richflower.coin.cn.R;

import java.nio.charset.StandardCharsets;
import java.util.Map;


import net.vallara.AcbSdk;
import net.vallara.autopilot.Autopilot;

import org.cocos2dx.javascript.AppActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start as Android runs it: the manifest's Application starts its SDKs; the launch screen
 * sends a user without a token to login, and one with a token (no splash after a login) through
 * the session load to the game; a failed login keeps the launch screen with the network error.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer();
        System.setProperty("com.oblario.coin.cn.server", server.getBaseUrl());
    }

    private static GemMineLaunchActivity launch(Intent extras) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(GemMineLaunchActivity.class, intent).setup().get();
    }

    private static void logIn() throws Exception {
        Boolean[] result = new Boolean[1];
        UserManager.INSTANCE.login("wx_launch_test", "state", (success, message) -> {
            result[0] = success;
            return null;
        });
        assertTrue(await(() -> result[0] != null) && result[0]);
    }

    @Test
    public void applicationStartsItsSdks() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GemMineApplication);
        assertEquals("gemmine-local", AcbSdk.getInstance().getAppId());
        assertTrue(Autopilot.getInstance().getTopic("topic-7xgwz07ed").getBoolean("if_hotsplash_open", false));
    }

    /**
     * In order: without a token, login; with one (no splash right after a login), the session
     * loads and the game opens; a later start with the session shows the splash ad until its close
     * (the first vendor, without its app id, fails: the next one's), then the game; when the server
     * can't be reached, the network error and no move.
     */
    @Test
    public void launchRoutesByTokenAndStaysWhenTheSessionFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch(null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn();
        Intent fromLogin = new Intent();
        fromLogin.putExtra("extra_from_login", true);
        launch(fromLogin);
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());

        LoginActivity.markLoggedIn();
        String shipped = new String(app.getAssets().open("ads_config.json").readAllBytes(), StandardCharsets.UTF_8);
        AcbSdk.getInstance().init(app, new Gson().<Map<String, Object>>fromJson(shipped.replace("\"appid\": \"5000001\"", "\"appid\": \"\""), Map.class));
        View screen = launch(null).getWindow().getDecorView();
        assertTrue(await(() -> findText(screen, "GDT splash 4001000001") != null));
        assertNull(nextStarted());
        findText(screen, "Close").performClick();
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());

        server.stop();
        launch(fromLogin);
        assertTrue(await(() -> RuntimeEnvironment.getApplication().getString(R.string.tips_network_error).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(nextStarted());
    }
}
