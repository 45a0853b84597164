package com.oblario.coin.cn.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.oblario.coin.cn.AppFlow;
import com.oblario.coin.cn.RewardServerSession;
import com.oblario.coin.cn.profile.UserManager;
import com.richflower.coin.cn.R;

import net.vallara.ads.AdTestSupport;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's reward dialogs: each grants its reward after its rewarded ad (free diamonds, the
 * bug's diamonds, the float box's reward claimed from the server), tells the game, and shows the
 * reward; the day's limit leaves the button without effect; a boost spends diamonds, or with too
 * few says so.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardDialogsTest extends AdTestSupport {

    private static void watchAd(Activity activity) throws Exception {
        await(() -> findText(activity.findViewById(android.R.id.content), "Close") != null);
        findText(activity.findViewById(android.R.id.content), "Close").performClick();
    }

    private static boolean scriptSent(String script) throws Exception {
        return AppFlow.await(() -> Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().contains("window['GameManager']." + script));
    }

    @Test
    public void dialogsGrantAfterTheirAdsAndTellTheGame() throws Exception {
        RewardServerSession session = new RewardServerSession();
        session.server.setTaskReward("float_box", "coin", 8);
        session.loginWithConfig("{\"new_user_reward_diamond\": 5, \"free_diamond\": {\"reward\": 10, \"daily_limit\": 1},"
                + " \"clean_bug\": {\"min_reward_diamond\": 3, \"max_reward_diamond\": 3, \"daily_limit\": 2},"
                + " \"accelerate_all\": {\"cost_diamond\": 12, \"daily_limit\": 3}, \"accelerate_cost_diamond\": 12,"
                + " \"float_box\": {\"reward_type\": \"coin\", \"task_name\": \"float_box\", \"min_reward_value\": 8, \"max_reward_value\": 8}}");
        appConfig(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(5, UserManager.INSTANCE.getDiamondCount());

        // a boost with too few diamonds
        new BoostDialog(activity).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InsufficientDiamondDialog);
        assertEquals(5, UserManager.INSTANCE.getDiamondCount());

        FreeDiamondDialog free = new FreeDiamondDialog(activity);
        free.show();
        free.findViewById(R.id.button).performClick();
        watchAd(activity);
        assertTrue(AppFlow.await(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog));
        assertEquals(15, UserManager.INSTANCE.getDiamondCount());
        assertEquals("x10", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reward_value)).getText().toString());
        // the day's one free diamond is used: the button does nothing
        FreeDiamondDialog used = new FreeDiamondDialog(activity);
        used.show();
        assertEquals(activity.getString(R.string.task_left_count, 0), ((TextView) used.findViewById(R.id.tips)).getText().toString());
        used.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertSame(used, ShadowDialog.getLatestDialog());

        new KillBugDialog(activity).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        watchAd(activity);
        assertTrue(scriptSent("onKillBugSuccess()"));
        assertEquals(18, UserManager.INSTANCE.getDiamondCount());

        new BoostDialog(activity).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertEquals(6, UserManager.INSTANCE.getDiamondCount());
        assertTrue(scriptSent("onAllSpeedUpSuccess()"));

        new FloatBoxDialog(activity).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        watchAd(activity);
        assertTrue(scriptSent("onFloatBoxRewardSuccess()"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewardDialog);
        assertTrue(AppFlow.await(() -> UserManager.INSTANCE.getCoin() == 8));
    }
}
