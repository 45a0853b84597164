package com.oblario.coin.cn.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.AppFlow;
import com.oblario.coin.cn.RewardServerSession;
import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.dialog.RewardDialog;
import com.oblario.coin.cn.profile.UserManager;
import com.richflower.coin.cn.R;

import net.vallara.ads.AdTestSupport;
import net.vallara.ads.base.RewardedAd;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lottery wheel: a spin claims the drawn prize (the config's reward list) from the server and
 * shows it; the day's limit refuses more spins; a box whose spin target is reached opens, after
 * its rewarded ad, into its reward; one below its target refuses. A spin that needs an ad draws
 * only once the ad rewarded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LotteryWheelTest extends AdTestSupport {

    private static RewardServerSession session;

    @BeforeClass
    public static void startAppServer() {
        session = new RewardServerSession();
    }

    @Test
    public void spinGrantsThePrizeAndBoxesOpenAtTheirTargets() throws Exception {
        session.server.setTaskReward("wheel_coin", "coin", 50);
        session.server.setTaskReward("box_1", "coin", 20);
        loginWithWheel("");

        LotteryWheelActivity activity = Robolectric.buildActivity(LotteryWheelActivity.class).setup().get();
        BoxView second = activity.findViewById(R.id.box2);
        second.findViewById(R.id.button).performClick();
        assertTrue(AppFlow.await(() -> activity.getString(R.string.box_disabled_click).equals(ShadowToast.getTextOfLatestToast())));

        // each of the day's two spins claims its prize, and the server credits both
        for (int spin = 1; spin <= 2; spin++) {
            Dialog before = ShadowDialog.getLatestDialog();
            AppFlow.await(() -> !LotterySpinView.spinning);
            activity.findViewById(R.id.spin_button).performClick();
            assertTrue(AppFlow.await(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog && ShadowDialog.getLatestDialog() != before));
            Dialog prize = ShadowDialog.getLatestDialog();
            assertEquals("x50", ((TextView) prize.findViewById(R.id.reward_value)).getText().toString());
            assertEquals(spin, ActionCountManager.INSTANCE.getActionCount("lottery"));
            int coins = 50 * spin;
            assertTrue(AppFlow.await(() -> UserManager.INSTANCE.getCoin() == coins));
            prize.findViewById(R.id.close).performClick();
        }

        // the day's two spins are used
        AppFlow.await(() -> !LotterySpinView.spinning);
        activity.findViewById(R.id.spin_button).performClick();
        assertTrue(AppFlow.await(() -> "今天的抽奖次数已用完".equals(ShadowToast.getTextOfLatestToast())));

        // box 1 (target 1) opens: its dialog, the rewarded ad, then the reward from the server
        BoxView first = activity.findViewById(R.id.box1);
        assertTrue(AppFlow.await(() -> activity.getString(R.string.box_enable_close)
                .equals(((TextView) first.findViewById(R.id.buttonText)).getText().toString())));
        first.findViewById(R.id.button).performClick();
        assertTrue(AppFlow.await(() -> ShadowDialog.getLatestDialog() instanceof LotteryRewardDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        View content = activity.findViewById(android.R.id.content);
        await(() -> findText(content, "Close") != null);
        findText(content, "Close").performClick();
        assertTrue(AppFlow.await(() -> activity.getString(R.string.box_enable_open)
                .equals(((TextView) first.findViewById(R.id.buttonText)).getText().toString())));
        assertTrue(AppFlow.await(() -> UserManager.INSTANCE.getCoin() == 120));
    }

    @Test
    public void closingTheWheelAdEarlyDrawsNothing() throws Exception {
        loginWithWheel("1");

        LotteryWheelActivity activity = Robolectric.buildActivity(LotteryWheelActivity.class).setup().get();
        activity.findViewById(R.id.spin_button).performClick();
        await(() -> findText(activity.findViewById(android.R.id.content), "Close") != null);
        RewardedAd.Listener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "adController"), "listener");
        listener.onAdClosed();
        ShadowLooper.idleMainLooper();

        assertEquals(0, ActionCountManager.INSTANCE.getActionCount("lottery"));
        assertFalse(LotterySpinView.spinning);
    }

    private static void loginWithWheel(String adTimes) throws Exception {
        UserManager.INSTANCE.logout();
        session.loginWithConfig("{\"lottery_wheel\": {\"daily_limit\": 2, \"need_to_watch_ad_video_times\": [" + adTimes + "],"
                + " \"reward_list\": [{\"task_name\": \"wheel_coin\", \"reward_type\": \"coin\", \"reward_value\": 50, \"weight\": 1}],"
                + " \"box_reward_list\": [" + box(1) + "," + box(2) + "," + box(3) + "," + box(4) + "]}}");
        appConfig(null);
    }

    private static String box(int target) {
        return "{\"wheel_target\": " + target + ", \"reward_type\": \"coin\", \"reward_value\": 20, \"task_name\": \"box_" + target + "\"}";
    }
}
