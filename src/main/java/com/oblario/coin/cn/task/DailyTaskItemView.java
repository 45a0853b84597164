/*
 * Binds one TaskItem to a daily task row: its name, progress text, reward icon and value, collect
 * button state and progress bar. updateView picks the button state from task.status. For a
 * completable row it sets a click handler that first calls the task's onCollect hook and then asks
 * UserManager to claim the reward. On success the row records the task as rewarded through
 * DailyTaskManager, swaps the button for the collected view and calls onCollectSuccess. On failure
 * it shows a toast and calls onCollectFailed.
 */
package com.oblario.coin.cn.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.utils.NumberFormatter;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.oblario.coin.cn.profile.UserManager;
import com.richflower.coin.cn.R;
import com.selvivo.util.Toaster;

public class DailyTaskItemView extends BaseItemView {
    private final TextView nameText;
    private final TextView rewardValueText;
    private final ImageView coinIcon;
    private final TextView progressText;
    private final View progressFullView;
    private final View progressForeView;
    private final View collectButton;
    private final View collectedView;
    private final ImageView diamondIcon;

    public DailyTaskItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.task_normal_item_view, this);
        nameText = this.findViewById(R.id.tv_name);
        rewardValueText = this.findViewById(R.id.tv_rewards_value);
        coinIcon = this.findViewById(R.id.iv_small_coin);
        progressText = this.findViewById(R.id.tv_progress);
        progressFullView = this.findViewById(R.id.task_progress_full_view);
        progressForeView = this.findViewById(R.id.task_progress_fore_view);
        collectButton = this.findViewById(R.id.tv_collect);
        collectedView = this.findViewById(R.id.tv_collected);
        diamondIcon = this.findViewById(R.id.iv_small_diamond);

        ViewTouchUtils.setPressAnimation(collectButton);
    }

    /**
     * Sizes the foreground bar as a share of the back view's width. Multiplying before dividing
     * keeps integer precision: width 300, count 2 and target 5 give 600/5 = 120 px. The target
     * check avoids dividing by zero.
     */
    private void updateProgressBar(TaskItem task, View backView) {
        if (task.actionTarget > 0) {
            int taskTotalWidth = backView.getWidth();
            ViewGroup.LayoutParams progressLp = progressForeView.getLayoutParams();
            progressLp.width = taskTotalWidth * task.completedCount / task.actionTarget;
            progressForeView.setLayoutParams(progressLp);
        }
    }

    private void onCollectClick(TaskItem task, View view) {
        task.onCollect(task);
        // A negative rewardValue from the claim callback means failure, and the row then stays
        // collectable.
        UserManager.INSTANCE.claimTask(task.taskName, task.rewardType, task.rewardValue, (msg, rewardValue) -> {
            if (rewardValue < 0) {
                Toaster.showRes(R.string.task_collect_failure);
                task.onCollectFailed(task);
                return null;
            }
            // Saving the rewarded mark makes getTaskStatus return rewarded on the next rebuild,
            // not only for this in-memory item.
            task.status = "rewarded";
            DailyTaskManager.instance.markRewarded(task.actionName, task.displayName);
            collectButton.setVisibility(View.INVISIBLE);
            collectedView.setVisibility(View.VISIBLE);
            task.onCollectSuccess(msg, rewardValue);

            return null;
        });
    }

    @Override
    protected void updateView() {
        if (item == null || item.getValue() == null || !(item.getValue() instanceof TaskItem)) {
            return;
        }
        TaskItem task = (TaskItem)item.getValue();


        nameText.setText(task.displayName);

        // Caps the shown count at the target, so 7 completions against a target of 5 read 5/5.
        int currentCount = task.completedCount > task.actionTarget ? task.actionTarget : task.completedCount;
        progressText.setText(currentCount + "/" + task.actionTarget);

        // Any reward type other than coin shows the diamond icon.
        if (task.rewardType.equals("coin")) {
            coinIcon.setVisibility(View.VISIBLE);
            diamondIcon.setVisibility(View.GONE);
        } else {
            coinIcon.setVisibility(View.GONE);
            diamondIcon.setVisibility(View.VISIBLE);
        }

        String rewardText = NumberFormatter.formatCompact(task.rewardValue);
        rewardValueText.setText(rewardText);

        if (task.status.equals("ongoing")) {// 进行中
            collectButton.setVisibility(View.VISIBLE);
            collectedView.setVisibility(View.INVISIBLE);
            collectButton.setBackgroundResource(R.drawable.task_no_get);
            // Removes any handler left by an earlier binding of this view, so an ongoing row
            // cannot be claimed.
            collectButton.setOnClickListener(null);
        } else if (task.status.equals("rewarded")) { // 已领取
            collectButton.setVisibility(View.INVISIBLE);
            collectedView.setVisibility(View.VISIBLE);
        } else { //未领取
            collectButton.setVisibility(View.VISIBLE);
            collectedView.setVisibility(View.INVISIBLE);
            collectButton.setBackgroundResource(R.drawable.task_get);

            collectButton.setOnClickListener(v -> {
                onCollectClick(task, v);
            });
        }

        // A target of zero or less also counts as full, so the bar calculation never runs with it.
        if (task.actionTarget <= task.completedCount) {
            progressFullView.setVisibility(View.VISIBLE);
            progressForeView.setVisibility(View.GONE);
        } else {
            progressFullView.setVisibility(View.GONE);
            progressForeView.setVisibility(View.VISIBLE);

            View backView = this.findViewById(R.id.task_progress_back_view);

            // The width is read inside a post because getWidth returns zero before layout, and the
            // bar would then stay empty.
            backView.post(() -> {
                updateProgressBar(task, backView);
            });
        }
    }
}
