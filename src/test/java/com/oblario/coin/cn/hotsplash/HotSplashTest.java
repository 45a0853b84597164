package com.oblario.coin.cn.hotsplash;

import static com.oblario.coin.cn.AppFlow.await;
import static com.oblario.coin.cn.AppFlow.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Coming to the foreground shows the hot splash, which shows its splash ad or, with none to
 * show, closes; back again before the set interval (30 s) has passed, no hot splash.
 */
@RunWith(RobolectricTestRunner.class)
public class HotSplashTest {

    @Test
    public void returningToTheForegroundShowsTheHotSplash() throws Exception {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        Intent first = nextStarted();
        assertEquals(HotSplashAdActivity.class.getName(), first.getComponent().getClassName());
        HotSplashAdActivity splash = Robolectric.buildActivity(HotSplashAdActivity.class, first).setup().get();
        assertTrue(await(splash::isFinishing));

        game.pause().stop();
        game.start().resume();
        assertNull(nextStarted());
    }
}
