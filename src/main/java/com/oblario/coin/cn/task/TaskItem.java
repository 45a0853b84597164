/*
 * Holds one daily task row's config, progress and status; DailyTaskDialog subclasses it to
 * override the empty collect hooks.
 */
package com.oblario.coin.cn.task;

import android.app.Activity;

public class TaskItem {
    int type;
    String taskName = "";
    String actionName = "";
    String rewardType;
    double rewardValue;
    String displayName;
    int actionTarget;
    int completedCount;
    String status;
    Activity activity;

    public void onCollect(TaskItem task) {}
    public void onCollectSuccess(String rewardType, double rewardValue) {}

    public void onCollectFailed(TaskItem task) {}
}
