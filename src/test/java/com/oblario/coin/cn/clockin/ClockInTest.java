package com.oblario.coin.cn.clockin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblario.coin.cn.AppFlow;
import com.oblario.coin.cn.RewardServerSession;
import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.clockin.data.ClockInManager;
import com.oblario.coin.cn.clockin.view.ClockInActivity;
import com.oblario.coin.cn.profile.UserManager;
import com.richflower.coin.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Clock-in: the day's action reaching its target clocks the day in, once a day; the screen lists
 * the withdraw tasks; one below its day target is refused without a request, one reached is
 * withdrawn through the server and leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ClockInTest {

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void clockInOnceADayAndWithdrawAtTheTarget() throws Exception {
        RewardServerSession session = new RewardServerSession();
        session.server.setIncentive(11, 0.3);
        session.server.setTaskReward("start_coins", "coin", 5000);
        session.loginWithConfig("{\"clock_in\": {\"switch\": true, \"title\": \"Daily check\", \"action\": \"harvest\","
                + " \"action_display_name\": \"Harvest\", \"target\": 2, \"task_list\": ["
                + "{\"seq_id\": 11, \"target\": 1, \"title\": \"Day one\", \"content\": \"Clock in 1 day\", \"display_reward_value\": \"0.3\"},"
                + "{\"seq_id\": 12, \"target\": 7, \"title\": \"Week\", \"content\": \"Clock in 7 days\", \"display_reward_value\": \"5\"}]}}");
        boolean[] claimed = new boolean[1];
        UserManager.INSTANCE.claimTask("start_coins", "coin", 5000, (msg, value) -> {
            claimed[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(AppFlow.await(() -> claimed[0]));

        ActionCountManager.INSTANCE.recordAction("harvest");
        assertEquals(0, ClockInManager.INSTANCE.getClockInDays());
        ActionCountManager.INSTANCE.recordAction("harvest");
        assertEquals(1, ClockInManager.INSTANCE.getClockInDays());
        // more of the action the same day: no second clock-in
        ActionCountManager.INSTANCE.recordAction("harvest");
        assertEquals(1, ClockInManager.INSTANCE.getClockInDays());

        ClockInActivity activity = Robolectric.buildActivity(ClockInActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertTrue(AppFlow.await(() -> list.getChildCount() == 2));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_clock_in_days)).getText().toString());

        row(list, "Week").findViewById(R.id.bg_withdraw_amount).performClick();
        assertTrue(AppFlow.await(() -> activity.getString(R.string.withdraw_invalid).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ClockInManager.INSTANCE.isRewarded(12));

        row(list, "Day one").findViewById(R.id.bg_withdraw_amount).performClick();
        assertTrue(AppFlow.await(() -> ClockInManager.INSTANCE.isRewarded(11)));
        assertTrue(AppFlow.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }
}
