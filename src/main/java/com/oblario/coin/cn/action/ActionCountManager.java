/*
 * Keeps per-action counts in the shared preference file "file_action_mgr" under keys made as
 * "KEY_ACTION_" plus the action name, so "clean_bug" uses "KEY_ACTION_clean_bug". Recording an
 * action touches that key, may report the action to the server and then notifies the daily tasks
 * and the clock-in manager.
 */
package com.oblario.coin.cn.action;

import kotlin.jvm.internal.Intrinsics;

import com.oblario.coin.cn.clockin.data.ClockInManager;
import com.oblario.coin.cn.common.cache.PrefCache;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.task.DailyTaskManager;

import java.util.List;

/**
 * Records named user actions and reads back how often each was done.
 */
public final class ActionCountManager {
    public static final ActionCountManager INSTANCE = new ActionCountManager();

    private final void saveAction(String action) {
        // Only reaches the stored count through PrefCache.getDailyCount with the flag true; its
        // return value is discarded.
        PrefCache.INSTANCE.getDailyCount("file_action_mgr", "KEY_ACTION_" + action, true);
    }

    public final void recordAction(String actionName) {
        Intrinsics.checkNotNullParameter(actionName, "actionName");
        saveAction(actionName);
        List<String> actionList = ConfigManager.INSTANCE.getReportActions();
        // The action is reported to the server only when the config's report list exists and
        // contains the name; a null list means no report.
        if (actionList != null && actionList.contains(actionName)) {
            ApiClient.getInstance().reportAction(actionName);
        }
        // The red dot refresh and the clock-in notice happen for every recorded action, reported
        // or not.
        DailyTaskManager.instance.postRefreshRedDot();
        ClockInManager.INSTANCE.onActionTriggered(actionName);
    }

    public final int getActionCount(String actionName) {
        Intrinsics.checkNotNullParameter(actionName, "actionName");
        // Reads the same file and key that saveAction uses, giving 0 when nothing has been stored.
        return PrefCache.INSTANCE.getInt("file_action_mgr", "KEY_ACTION_" + actionName, 0, true);
    }

    private ActionCountManager() {
    }
}
