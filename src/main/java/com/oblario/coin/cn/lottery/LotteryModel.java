/*
 * Decides, for each lottery-wheel box in ConfigManager's wheel config, whether its reward is
 * claimed, claimable or not yet reached. It uses the "lottery" action count and one preference
 * string of claimed task names under file_lottery. saveRewardedTask appends to that string and
 * getRewardStatus searches it. claimReward grants the reward through UserManager and saves the box
 * before passing the result on.
 */
package com.oblario.coin.cn.lottery;

import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.cache.PrefCache;
import com.oblario.coin.cn.profile.UserManager;
import net.vallara.common.utils.Logger;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class LotteryModel {
    public static final Companion Companion = new Companion();

    private int getLotteryCount() {
        return ActionCountManager.INSTANCE.getActionCount("lottery");
    }

    // 获取每个宝箱的完成状态
    private String getRewardStatus(ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean bean) {
        // Claimed names are joined with no separator, e.g. "boxA" then "boxB" gives "boxAboxB"; a
        // box is Rewarded when its task_name occurs anywhere in that string, case-sensitively.
        String rewardedNames = PrefCache.INSTANCE.getString("file_lottery",
                "key_rewarded_lottery_box_task_name", "", true);
        Logger.e("LotteryModel", "rewarded task names=" + rewardedNames);
        if (StringsKt.contains((CharSequence) rewardedNames, bean.task_name, false)) {
            Logger.e("LotteryModel", "status = " + "REWARDED");
            return "Rewarded";
        }

        Logger.e("LotteryModel", "lottery_count=" + getLotteryCount());
        // Reached only for unclaimed boxes; with wheel_target 5, a count of 5 gives ReadyReward
        // and 4 gives NotReady. The logged labels differ from the returned strings.
        if (getLotteryCount() >= bean.wheel_target) {
            Logger.e("LotteryModel", "status = " + "NOT_REWARDED");
            return "ReadyReward";
        }
        Logger.e("LotteryModel", "status = " + "ONGOING");
        return "NotReady";
    }

    /**
     * 获取转盘任务
     */
    public final List<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean> loadBoxRewardList() {
        // Returns null when there is no wheel config or it has no box_reward_list, so callers must
        // handle null as well as an empty list.
        ConfigData.ClientConfigBean.LotteryWheelBean lotteryWheelBean = ConfigManager.INSTANCE.getLotteryWheelConfig();
        List<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean> boxRewardListBeanList =
                null;
        if (lotteryWheelBean != null) {
            boxRewardListBeanList = lotteryWheelBean.box_reward_list;
        }
        if (boxRewardListBeanList != null) {
            for (ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean it : boxRewardListBeanList) {
                // Each status is recomputed on every call, so a reload picks up new claims and
                // counts.
                it.status = getRewardStatus(it);
            }
        }
        return boxRewardListBeanList;
    }

    // 保存任务状态
    public final void saveRewardedTask(ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean itemBean) {
        String rewardedNames = PrefCache.INSTANCE.getString("file_lottery",
                "key_rewarded_lottery_box_task_name", "", true);
        // Appends with no separator or duplicate check, so saving the same box twice stores its
        // name twice.
        PrefCache.INSTANCE.putString("file_lottery",
                "key_rewarded_lottery_box_task_name", rewardedNames + itemBean.task_name, true);
    }

    // 领取宝箱奖励
    public final void claimReward(final ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean itemBean,
                     final Function2<? super String, ? super Double, Unit> result) {
        // The task is saved and the result forwarded only when claimTask reports a non-negative
        // amount; otherwise ("", -1) is reported.
        UserManager.INSTANCE.claimTask(itemBean.task_name, itemBean.reward_type, itemBean.reward_value,
                new Function2<String, Double, Unit>() {
                    @Override
                    public Unit invoke(String type, Double amount) {
                        // The comparison unboxes amount, so claimTask must pass a non-null Double.
                        if (amount >= 0) {
                            // Saved before result runs so that a list reload started from result,
                            // as LotteryViewModel does, already reads this box as Rewarded.
                            saveRewardedTask(itemBean);
                            result.invoke(type, amount);
                        } else {
                            // Callers ignore negative amounts, so this ("", -1) call has no
                            // effect on them.
                            result.invoke("", -1d);
                        }
                        return Unit.INSTANCE;
                    }
                });
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
