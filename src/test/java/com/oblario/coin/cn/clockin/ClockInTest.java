package com.oblario.coin.cn.clockin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblario.coin.cn.AppFlow;
import com.oblario.coin.cn.RewardServerSession;
import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.clockin.data.ClockInManager;
import com.oblario.coin.cn.clockin.view.ClockInActivity;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.common.http.api.bean.WalletBean;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;
import com.oblario.coin.cn.profile.UserManager;
import com.richflower.coin.cn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Clock-in: the day's action reaching its target clocks the day in, once a day; the screen lists
 * the withdraw tasks; one below its day target is refused without a request, one reached is
 * withdrawn through the server and leaves the list; claimed again, the server refuses it.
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
        session.server.setIncentive(11, 0.3, 1);
        session.server.setTaskReward("start_coins", "coin", 5000);
        session.loginWithConfig("{\"coin_to_cash_exchange_rate\": 10000, \"clock_in\": {\"switch\": true, \"title\": \"Daily check\", \"action\": \"harvest\","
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
        assertEquals("0.3" + activity.getString(R.string.yuan), withdrawnAmount());

        // the day claimed again (its row stays until the screen is opened again): the server
        // refuses it (did_rewarded), which the app takes as done with no cash; no coins go
        Dialog first = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row(list, "Day one").findViewById(R.id.bg_withdraw_amount).performClick();
        assertTrue(AppFlow.await(() -> ShadowDialog.getLatestDialog() != first));
        assertEquals("0.0" + activity.getString(R.string.yuan), withdrawnAmount());
        List<WalletBean> wallet = new ArrayList<>();
        ApiClient.getInstance().getWallet(new ApiCallback<WalletBean>() {
            @Override
            public void onSuccess(WalletBean bean) {
                wallet.add(bean);
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });
        assertTrue(AppFlow.await(() -> !wallet.isEmpty()));
        assertEquals(2000, wallet.get(0).getCurrencies().getCoin(), 0.0);
    }

    private static String withdrawnAmount() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_withdraw_amount)).getText().toString();
    }
}
