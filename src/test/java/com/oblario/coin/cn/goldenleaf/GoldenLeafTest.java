package com.oblario.coin.cn.goldenleaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblario.coin.cn.AppFlow;
import com.oblario.coin.cn.RewardServerSession;
import com.oblario.coin.cn.goldenleaf.view.GoldenLeafActivity;
import com.oblario.coin.cn.profile.UserManager;
import com.oblario.coin.cn.profile.WithdrawSuccessDialog;
import com.richflower.coin.cn.R;

import net.vallara.ads.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Golden leaves: a leaf unlocks with a rewarded ad and is then collected into the count; the
 * count withdraws through the server once it reaches the target, not before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GoldenLeafTest extends AdTestSupport {

    private void collect(GoldenLeafActivity activity, View row) throws Exception {
        // locked: the rewarded ad, watched to its end, unlocks it
        row.findViewById(R.id.btn).performClick();
        View content = activity.findViewById(android.R.id.content);
        await(() -> findText(content, "Close") != null);
        findText(content, "Close").performClick();
        row.findViewById(R.id.btn).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_rewarded).getVisibility());
    }

    @Test
    public void leavesCollectAndWithdrawAtTheTarget() throws Exception {
        RewardServerSession session = new RewardServerSession();
        session.server.setIncentive(21, 0.5, 1);
        session.server.setTaskReward("start_coins", "coin", 5000);
        session.loginWithConfig("{\"golden_leaf\": {\"switch\": true, \"title\": \"Golden leaves\", \"display_reward_value\": \"0.5\","
                + " \"target\": 30, \"seq_id\": 21, \"task_list\": [{\"title\": \"Leaf A\", \"content\": \"Watch\", \"reward\": 20},"
                + " {\"title\": \"Leaf B\", \"content\": \"Watch\", \"reward\": 15}]}}");
        boolean[] claimed = new boolean[1];
        UserManager.INSTANCE.claimTask("start_coins", "coin", 5000, (msg, value) -> {
            claimed[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(AppFlow.await(() -> claimed[0]));
        appConfig(null);

        GoldenLeafActivity activity = Robolectric.buildActivity(GoldenLeafActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the first visit's guide
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertTrue(AppFlow.await(() -> list.getChildCount() == 2));

        // below the target: refused
        activity.findViewById(R.id.iv_bg_cash).performClick();
        assertTrue(AppFlow.await(() -> activity.getString(R.string.withdraw_invalid).equals(ShadowToast.getTextOfLatestToast())));

        collect(activity, list.getChildAt(0));
        assertEquals("20/30", ((TextView) activity.findViewById(R.id.tv_progress)).getText().toString());
        collect(activity, list.getChildAt(1));
        assertEquals("30/30", ((TextView) activity.findViewById(R.id.tv_progress)).getText().toString());

        activity.findViewById(R.id.iv_bg_cash).performClick();
        assertTrue(AppFlow.await(() -> ShadowDialog.getLatestDialog() instanceof WithdrawSuccessDialog));
        assertEquals("5/30", ((TextView) activity.findViewById(R.id.tv_progress)).getText().toString());
    }
}
