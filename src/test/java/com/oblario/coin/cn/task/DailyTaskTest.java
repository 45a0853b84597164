package com.oblario.coin.cn.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblario.coin.cn.AppFlow;
import com.oblario.coin.cn.RewardServerSession;
import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.dialog.RewardDialog;
import com.oblario.coin.cn.profile.UserManager;
import com.richflower.coin.cn.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Daily tasks: a task whose action reached its target tells the game that a reward waits, lists
 * first and claims its reward through the server; one still short of its target claims nothing,
 * and one whose claim the server refuses stays claimable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DailyTaskTest {

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void finishedTaskListsFirstAndClaimsItsReward() throws Exception {
        RewardServerSession session = new RewardServerSession();
        session.server.setTaskReward("daily_harvest", "coin", 30);
        session.server.setTaskReward("daily_spin", "coin", 10);
        session.loginWithConfig("{\"daily_task_list\": ["
                + "{\"display_name\": \"Spin once\", \"action_name\": \"lottery\", \"reward_type\": \"coin\", \"reward_value\": 10, \"task_name\": \"daily_spin\", \"action_target\": 1},"
                + "{\"display_name\": \"Water once\", \"action_name\": \"water\", \"reward_type\": \"coin\", \"reward_value\": 10, \"task_name\": \"daily_water\", \"action_target\": 1},"
                + "{\"display_name\": \"Harvest twice\", \"action_name\": \"harvest\", \"reward_type\": \"coin\", \"reward_value\": 30, \"task_name\": \"daily_harvest\", \"action_target\": 2}]}");

        ActionCountManager.INSTANCE.recordAction("harvest");
        ActionCountManager.INSTANCE.recordAction("harvest");
        ActionCountManager.INSTANCE.recordAction("water");
        assertTrue(AppFlow.await(() -> Cocos2dxJavascriptJavaBridge.getEvaluatedScripts()
                .contains("window['GameManager'].onTaskUpdated(true)")));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DailyTaskDialog dialog = new DailyTaskDialog(activity);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.daily_task_recycler_view);
        assertTrue(AppFlow.await(() -> list.getChildCount() == 3));
        assertEquals("Harvest twice", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2/2", ((TextView) row(list, "Harvest twice").findViewById(R.id.tv_progress)).getText().toString());

        // not reached yet: no claim
        row(list, "Spin once").findViewById(R.id.tv_collect).performClick();
        assertEquals("ongoing", DailyTaskManager.instance.getTaskStatus("lottery", "Spin once", 1));

        // refused by the server: the failure shows, no reward, and the task stays claimable
        int toasts = ShadowToast.shownToastCount();
        row(list, "Water once").findViewById(R.id.tv_collect).performClick();
        assertTrue(AppFlow.await(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals(activity.getString(R.string.task_collect_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof RewardDialog);
        assertEquals(View.VISIBLE, row(list, "Water once").findViewById(R.id.tv_collect).getVisibility());
        assertEquals("not_rewarded", DailyTaskManager.instance.getTaskStatus("water", "Water once", 1));

        row(list, "Harvest twice").findViewById(R.id.tv_collect).performClick();
        assertTrue(AppFlow.await(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog));
        assertEquals(View.VISIBLE, row(list, "Harvest twice").findViewById(R.id.tv_collected).getVisibility());
        assertEquals("rewarded", DailyTaskManager.instance.getTaskStatus("harvest", "Harvest twice", 2));
        assertTrue(AppFlow.await(() -> UserManager.INSTANCE.getCoin() == 30));
    }
}
