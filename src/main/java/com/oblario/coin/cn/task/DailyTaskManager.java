/*
 * Works out each daily task's status and keeps the record of claimed rewards in one preference
 * string. A task is rewarded if actionName+displayName appears in that string, not_rewarded if its
 * action count has reached the target, and ongoing otherwise. markRewarded appends to the string
 * after a claim. hasUnrewardedTask scans the configured tasks, so the delayed RedDotRefresher can
 * tell GameManager whether any reward is waiting.
 */
package com.oblario.coin.cn.task;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.common.cache.PrefCache;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.game.GameManager;

import java.util.Iterator;
import java.util.List;

public final class DailyTaskManager {
    public static final DailyTaskManager instance = new DailyTaskManager();
    private DailyTaskManager() {
    }

    public final String getTaskStatus(String actionName, String displayName, int actionTarget) {
        Intrinsics.checkNotNullParameter(actionName, "actionName");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        String rewarded = PrefCache.INSTANCE.getString("file_daily_task", "key_rewarded_prefix_", "", true);
        // Substring check against the concatenated record. For example, action walk with display
        // name Walk 5 is found once the string contains walkWalk 5.
        if (StringsKt.contains(rewarded, actionName + displayName, false)) {
            //已领取
            return "rewarded";
        } else {
            if (ActionCountManager.INSTANCE.getActionCount(actionName) >= actionTarget) {
                return "not_rewarded";
            } else {
                return "ongoing";
            }
        }
    }

    public final void markRewarded(String actionName, String displayName) {
        Intrinsics.checkNotNullParameter(actionName, "actionName");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        String rewarded = PrefCache.INSTANCE.getString("file_daily_task", "key_rewarded_prefix_", "", true);
        // Appends with no separator. Marking the same task twice only repeats its key, and the
        // contains check still matches.
        PrefCache.INSTANCE.putString("file_daily_task", "key_rewarded_prefix_", rewarded + actionName + displayName, true);
    }

    /**
     * Stops at the first not_rewarded task. A null or empty config list gives false.
     */
    public final boolean hasUnrewardedTask() {
        List<ConfigData.ClientConfigBean.DailyTaskListBean> list = ConfigManager.INSTANCE.getDailyTaskList();
        if (list != null) {
            Iterator<ConfigData.ClientConfigBean.DailyTaskListBean> iterator = list.iterator();
            while (iterator.hasNext()) {
                ConfigData.ClientConfigBean.DailyTaskListBean next = iterator.next();
                String actionName = next.action_name;
                Intrinsics.checkNotNullExpressionValue((Object) actionName, "it.action_name");
                String displayName = next.display_name;
                Intrinsics.checkNotNullExpressionValue((Object) displayName, "it.display_name");
                int actionTarget = next.action_target;
                if (Intrinsics.areEqual((Object) getTaskStatus(actionName, displayName, actionTarget), (Object) "not_rewarded")) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void postRefreshRedDot() {
        // Posts the shared RedDotRefresher instance on BackgroundExecutor with a one-second delay,
        // and each call posts it again.
        com.selvivo.util.BackgroundExecutor.postDelayed(RedDotRefresher.instance, 1000L);// 延迟 1 秒刷新任务状态
    }

    static final class RedDotRefresher implements Runnable {
        public static final RedDotRefresher instance = new RedDotRefresher();
        RedDotRefresher() {
        }

        @Override
        public final void run() {
            GameManager.INSTANCE.notifyTaskUpdated(DailyTaskManager.instance.hasUnrewardedTask());
        }
    }
}
