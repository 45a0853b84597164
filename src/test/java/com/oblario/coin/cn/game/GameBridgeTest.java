package com.oblario.coin.cn.game;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What the app tells the game goes to the engine as JavaScript calls on window['GameManager'],
 * string arguments quoted and escaped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameBridgeTest {

    @Test
    public void notificationsBecomeScriptCalls() {
        GameManager.INSTANCE.notifyCurrencyUpdate("coin", 12.0);
        GameManager.INSTANCE.notifyCurrentOrder("{\"name\":\"it's\"}");
        GameManager.INSTANCE.notifyAllSpeedUp();
        List<String> scripts = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts();
        assertEquals("window['GameManager'].onCurrenciesUpdate('coin',12.0)", scripts.get(0));
        assertEquals("window['GameManager'].onGetCurrentOrder('{\"name\":\"it\\'s\"}')", scripts.get(1));
        assertEquals("window['GameManager'].onAllSpeedUpSuccess()", scripts.get(2));
    }
}
