/*
 * Builds the clock-in screen data once, in its constructor, from the clock-in config and
 * ClockInManager. It produces a header with the streak and today's action count, and a list of
 * tasks whose rewards are not yet claimed. getHeaderData and getItemList return those same objects
 * later without reloading. claimReward sends the withdraw request for a seq id and routes the
 * outcome through ClaimCallback to the caller's three-argument function.
 */
package com.oblario.coin.cn.clockin.data;

import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ClockInRepository {
    /**
     * Read once per repository. When it is null, the placeholder header and an empty list are
     * kept.
     */
    private final ConfigData.ClientConfigBean.ClockInBean clockInConfig = ConfigManager.INSTANCE.getClockInBean();

    public ClockInRepository() {
        ConfigData.ClientConfigBean.ClockInBean config = clockInConfig;
        if (config != null) {
            String title = config.title;
            Intrinsics.checkExpressionValueIsNotNull(title, "config.title");
            int clockInDays = ClockInManager.INSTANCE.getClockInDays();
            int actionCount = ClockInManager.INSTANCE.getActionCount();
            int target = config.target;
            String actionDisplayName = config.action_display_name;
            Intrinsics.checkExpressionValueIsNotNull(actionDisplayName, "config.action_display_name");
            headerData = new ClockInHeaderData(title, clockInDays, actionCount, target, actionDisplayName);
            // Counts only items added, so indexes run 0, 1, 2 without gaps; config tasks with seq
            // ids 1, 2 and 3, where 2 is claimed, yield indexes 0 and 1.
            int index = 0;
            List<ConfigData.ClientConfigBean.ClockInBean.TaskListBean> taskList = config.task_list;
            if (taskList != null) {
                for (ConfigData.ClientConfigBean.ClockInBean.TaskListBean item : taskList) {
                    // Only tasks whose reward has not been claimed yet are listed.
                    if (!ClockInManager.INSTANCE.isRewarded(item.seq_id)) {
                        String itemTitle = item.title;
                        Intrinsics.checkExpressionValueIsNotNull(itemTitle, "item.title");
                        String content = item.content;
                        Intrinsics.checkExpressionValueIsNotNull(content, "item.content");
                        int itemClockInDays = ClockInManager.INSTANCE.getClockInDays();
                        int itemTarget = item.target;
                        int seqId = item.seq_id;
                        String displayRewardValue = item.display_reward_value;
                        Intrinsics.checkExpressionValueIsNotNull(displayRewardValue, "item.display_reward_value");
                        // The rewarded flag is false here, since the check above has just excluded
                        // claimed tasks.
                        itemList.add(new ClockInItemData(index, itemTitle, content, itemClockInDays, itemTarget, seqId, displayRewardValue, ClockInManager.INSTANCE.isRewarded(item.seq_id)));
                        index++;
                    }
                }
            }
        }
    }

    public final ClockInHeaderData getHeaderData() {
        return this.headerData;
    }

    public final void claimReward(int seqId, Function3<? super Boolean, ? super String, ? super Double, Unit> success) {
        Intrinsics.checkParameterIsNotNull(success, "success");
        // ClaimCallback records the seq id in ClockInManager before it calls success.
        ApiClient.getInstance().fetchWithdrawBySeq(seqId, (ApiCallback) new ClaimCallback(success, seqId));
    }

    public final ArrayList<ClockInItemData> getItemList() {
        return this.itemList;
    }

    /**
     * These initializers run before the constructor body despite appearing after it, so the body
     * can replace this placeholder and add to itemList.
     */
    private ClockInHeaderData headerData = new ClockInHeaderData((String) null, 0, 0, 0, (String) null, 31, (DefaultConstructorMarker) null);
    private final ArrayList<ClockInItemData> itemList = new ArrayList<>();
}
