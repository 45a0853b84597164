package com.oblario.coin.cn.hotsplash;

import static com.oblario.coin.cn.AppFlow.await;
import static com.oblario.coin.cn.AppFlow.findText;
import static com.oblario.coin.cn.AppFlow.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import net.vallara.ads.server.AdServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Coming to the foreground shows the hot splash, which shows its splash ad (the ad server's bid,
 * an adcaffe splash) past the waterfall's timeout until the ad's skip, and then closes; back again
 * before the set interval (30 s) has passed, no hot splash.
 */
@RunWith(RobolectricTestRunner.class)
public class HotSplashTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AdServer server = new AdServer();
        server.setBid("AdSplashStrategy", 3.0);
        System.setProperty("net.vallara.ads.server", server.getBaseUrl());
    }

    @Test
    public void returningToTheForegroundShowsTheHotSplash() throws Exception {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        Intent first = nextStarted();
        assertEquals(HotSplashAdActivity.class.getName(), first.getComponent().getClassName());
        HotSplashAdActivity splash = Robolectric.buildActivity(HotSplashAdActivity.class, first).setup().get();
        View screen = splash.getWindow().getDecorView();
        assertTrue(await(() -> findText(screen, "Skip") != null));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(splash.isFinishing());
        findText(screen, "Skip").performClick();
        assertTrue(await(splash::isFinishing));

        game.pause().stop();
        game.start().resume();
        assertNull(nextStarted());
    }
}
