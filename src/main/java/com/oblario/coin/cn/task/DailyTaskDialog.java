/*
 * Shows the daily task list in a dialog. initContent wires up the close button and the
 * RecyclerView, then setupWindow turns each configured task into a TaskItem whose status comes
 * from DailyTaskManager and wraps it in a ListItem for the adapter. The anonymous TaskItem hooks
 * send collect events back to this dialog. A tap logs an analytics event and schedules a red-dot
 * refresh. A successful claim shows a toast and a RewardDialog. pendingCount tracks how many rows
 * are waiting to be collected.
 */
package com.oblario.coin.cn.task;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.dialog.BaseDialog;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.list.ListItem;
import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.dialog.RewardDialog;
import com.richflower.coin.cn.R;
import com.selvivo.util.Toaster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DailyTaskDialog extends BaseDialog {
    private RecyclerView recyclerView;
    private View emptyView;
    private DailyTaskAdapter adapter;
    /**
     * Starts as the number of rows that were not_rewarded when the list was built, and drops by
     * one on each successful claim.
     */
    public int pendingCount;

    public DailyTaskDialog(Activity activity) {
        super(activity);
    }

    /**
     * Adds nothing when the config list is null or empty, so the adapter then gets no items.
     */
    private void setupWindow() {
        List<ConfigData.ClientConfigBean.DailyTaskListBean> list = ConfigManager.INSTANCE.getDailyTaskList();
        // Every row's onCollect hook captures this raw list, so the count there sees the same
        // items the adapter was given.
        List items = new ArrayList();

        if (list != null && list.size() > 0) {
            for (ConfigData.ClientConfigBean.DailyTaskListBean bean : list) {
                TaskItem item =  new TaskItem(){
                    @Override
                    public void onCollect(TaskItem task) {
                        // Counts the rows that are not ongoing at tap time. The tapped row counts
                        // too, because its status changes only after the claim succeeds. Example:
                        // with rows [C not_rewarded, A not_rewarded, B ongoing], tapping C sends
                        // taskcount 2.
                        int collectedTaskCount = 0;
                        Iterator iterator = items.iterator();
                        while (iterator.hasNext()) {
                            ListItem next = (ListItem) iterator.next();// 每一个 ListItem 中包含一个 TaskItem 对象
                            TaskItem taskItem = (TaskItem) next.getValue();// 获取 TaskItem 对象
                            if (!taskItem.status.equals("ongoing")) { // 如果 TaskItem 的状态不是 "ongoing"，则表示该任务已经被处理（无论是已领取奖励还是未领取奖励但已完成）
                                collectedTaskCount++;
                            }
                        }
                        EventTracker.trackEvent("Task_DailyTask_Reward_Click",
                                "task", task.taskName,
                                "taskcount", String.valueOf(collectedTaskCount)
                        );
                        onRewardCollected(task);
                    }
                    @Override
                    public void onCollectSuccess(String type, double value) {
                        onRewardSuccess(type, value);
                    }

                    @Override
                    public void onCollectFailed(TaskItem task) {
                        onRewardFailed(task);
                    }
                };
                item.activity = getActivity();
                item.type = 1;
                item.displayName = bean.display_name;
                item.taskName = bean.task_name;
                item.actionName = bean.action_name;
                item.rewardType = bean.reward_type;
                item.rewardValue = bean.reward_value;
                item.actionTarget = bean.action_target;
                item.completedCount = ActionCountManager.INSTANCE.getActionCount(bean.action_name);//获取任务完成的次数
                item.status = DailyTaskManager.instance.getTaskStatus(bean.action_name, bean.display_name, bean.action_target);

                // Pending rows go to the front in reverse config order. Configs A (not_rewarded),
                // B (ongoing) and C (not_rewarded) end up as [C, A, B].
                if (item.status.equals("not_rewarded")) {//把没领的奖励放在ListItem集合的开头,用于优先显示
                    pendingCount++;
                    items.add(0, new ListItem(item, 0));//指定index为0，插入第一个
                } else {
                    items.add(new ListItem(item, 0));
                }
            }

            // Items are passed to the adapter in one call after the loop, once their order is
            // final.
            adapter.appendItems(items);
        }
    }

    private void onCancelClick(View view) {
        playDisappearAnimation();
    }


    /**
     * Runs on the tap, before the claim result is known, so the red-dot refresh is scheduled
     * whether or not the claim succeeds.
     */
    private void onRewardCollected(TaskItem task) {
        DailyTaskManager.instance.postRefreshRedDot();
    }

    private void onRewardSuccess(String type, double value) {
        Toaster.showRes(R.string.task_collect_success);
        pendingCount--;

        RewardDialog.show(getActivity(), type, value);
    }

    private void onRewardFailed(TaskItem task) {
    }

    @Override
    public String getType() {
        return "dailytask";
    }

    @Override
    public int getLayoutId() {
        return R.layout.task_dialogfragment;
    }

    @Override
    public void initContent() {
        findViewById(R.id.dailyTask_cancel_img).setOnClickListener(view -> onCancelClick(view));

        recyclerView = (RecyclerView) findViewById(R.id.daily_task_recycler_view);

        adapter = new DailyTaskAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.emptyView);

        // Must run after the adapter is created above, because setupWindow appends items to it.
        setupWindow();
    }
}
