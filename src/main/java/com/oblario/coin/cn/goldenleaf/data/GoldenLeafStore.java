/*
 * Keeps the state of the golden-leaf screen: it reads the task config, restores today's progress
 * from preferences, and builds one item per configured task with a status taken from the cache.
 * Claiming or marking an item updates both the item and the cached lists and count, and each
 * change is written back at once through writeCache. A withdrawal asks the server for the
 * configured sequence, then subtracts the target from the count and reports the cash amount
 * through a callback. State from an earlier day is reset both on load and on write.
 */
package com.oblario.coin.cn.goldenleaf.data;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.oblario.coin.cn.common.cache.PrefCache;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.http.api.bean.WithdrawBean;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;
import com.oblario.coin.cn.common.utils.ServerTimeUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public final class GoldenLeafStore {

    public static final Companion Companion =
            new Companion(null);

    private final ConfigData.ClientConfigBean.GoldenLeafBean goldenLeafConfig;

    private final ArrayList<GoldenLeafItemData> items;

    private CachedData cachedData;

    /**
     * The cache must be loaded before the items are built, because each item's status comes from
     * getItemStatus reading the cached lists. For example, with rewardedList [0, 2],
     * notRewardedList [1] and four tasks, the statuses are 1, 0, 1 and -1. With no config or no
     * task list, the item list stays empty.
     */
    public GoldenLeafStore() {
        this.goldenLeafConfig = ConfigManager.INSTANCE.getGoldenLeafConfig();
        // Starts from all defaults (mask 31), which is what remains when nothing is stored.
        this.cachedData = new CachedData(0, false, 0, null, null, 31, null);
        this.items = new ArrayList<>();
        loadCache();
        ConfigData.ClientConfigBean.GoldenLeafBean goldenLeafBean = this.goldenLeafConfig;
        if (goldenLeafBean != null) {
            List<ConfigData.ClientConfigBean.GoldenLeafBean.TaskListBean> taskList =
                    goldenLeafBean.task_list;
            if (taskList != null) {
                int size = taskList.size();
                for (int i = 0; i < size; i++) {
                    ConfigData.ClientConfigBean.GoldenLeafBean.TaskListBean taskListBean =
                            taskList.get(i);
                    Intrinsics.checkNotNullExpressionValue(taskListBean, "it[i]");
                    this.items.add(
                            new GoldenLeafItemData(taskListBean, i,
                                    getItemStatus(i)));
                }
            }
        }
    }

    public final ArrayList<GoldenLeafItemData> getItems() {
        return this.items;
    }

    private final void loadCache() {
        String json = PrefCache.INSTANCE.getString("file_golden_leaf",
                "KEY_GOLDEN_LEAF_CACHED_DATA", "", false);
        // Nothing is stored yet, so the defaults set in the constructor stay in place.
        if (json.length() == 0) {
            return;
        }
        Object fromJson = new Gson().fromJson(json, CachedData.class);
        Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(json, CachedData::class.java)");
        this.cachedData = (CachedData) fromJson;
        // Data from an earlier day loses its lists and flag here, so every task starts the day
        // with status -1. The replacement is dated now, so a later writeCache keeps it as it is.
        if (!ServerTimeUtils.isToday(this.cachedData.getDate())) {
            this.cachedData =
                    new CachedData(0, false, this.cachedData.getCurrentCount(), null, null, 27,
                            null);
        }
    }

    /**
     * Re-checks the day before saving, since the store can stay alive past a day change, then
     * saves the whole object under the same preference file and key that loadCache reads.
     */
    private final void writeCache() {
        // On a new day only the collected count is carried over.
        if (!ServerTimeUtils.isToday(this.cachedData.getDate())) {
            this.cachedData =
                    new CachedData(0, false, this.cachedData.getCurrentCount(), null, null, 27,
                            null);
        }
        PrefCache prefCache = PrefCache.INSTANCE;
        String json = new Gson().toJson(this.cachedData);
        Intrinsics.checkNotNullExpressionValue((Object) json, "Gson().toJson(cachedData)");
        prefCache.putString("file_golden_leaf", "KEY_GOLDEN_LEAF_CACHED_DATA", json, false);
    }

    /**
     * Does nothing when the golden-leaf config is absent, and in that case the callback is never
     * called. On success the target is subtracted from the count and saved before the callback
     * runs, so a count of 130 with target 100 leaves 30; isTargetReached is not checked here. The
     * callback then gets true, an empty message and the incentive record's cash amount, or 0.0
     * when the response or record is missing. On failure it gets false, the message or an empty
     * string, and 0.0.
     */
    public final void requestWithdraw(
            final Function3<? super Boolean, ? super String, ? super Double, Unit> success) {
        Intrinsics.checkNotNullParameter(success, "success");
        ConfigData.ClientConfigBean.GoldenLeafBean goldenLeafBean = this.goldenLeafConfig;
        if (goldenLeafBean != null) {
            ApiClient.getInstance()
                    .fetchWithdrawBySeq(goldenLeafBean.seq_id, new ApiCallback<WithdrawBean>() {
                        @Override
                        public void onSuccess(WithdrawBean withdrawBean) {
                            GoldenLeafStore.this.cachedData.setCurrentCount(
                                    GoldenLeafStore.this.cachedData.getCurrentCount() - GoldenLeafStore.this.getTarget());
                            GoldenLeafStore.this.writeCache();
                            WithdrawBean.IncentiveRecordBean incentiveRecord;
                            double cashNum;
                            if (withdrawBean != null
                                    && (incentiveRecord = withdrawBean.getIncentiveRecord()) != null) {
                                cashNum = incentiveRecord.getCashNum();
                            } else {
                                cashNum = 0.0;
                            }
                            success.invoke(true, "", cashNum);
                        }

                        @Override
                        public void onFailure(String str) {
                            success.invoke(false, str != null ? str : "", 0.0);
                        }
                    });
        }
    }

    // 1: rewarded, 0: not rewarded yet, -1: not cached
    private final int getItemStatus(int i) {
        // The rewarded list is checked first, so an index found in both lists reads as rewarded.
        if (this.cachedData.getRewardedList().contains(Integer.valueOf(i))) {
            return 1;
        }
        if (this.cachedData.getNotRewardedList().contains(Integer.valueOf(i))) {
            return 0;
        }
        return -1;
    }

    /**
     * Adds the task's configured reward to the count, moves its index from the not-rewarded list
     * to the rewarded one, then saves. The current status is not checked, so claiming the same
     * item twice adds the reward twice and puts its index in the rewarded list twice.
     */
    public final void claimItem(GoldenLeafItemData goldenLeafItemData) {
        Intrinsics.checkNotNullParameter(goldenLeafItemData, "data");
        goldenLeafItemData.setStatus(1);
        CachedData cache = this.cachedData;
        cache.setCurrentCount(
                cache.getCurrentCount() + goldenLeafItemData.getConfigData().reward);
        // ArrayList.remove(Object) drops only the first occurrence, so an index added twice by
        // markAvailable stays once in the not-rewarded list; getItemStatus still reports it as
        // rewarded.
        this.cachedData.getNotRewardedList().remove(Integer.valueOf(goldenLeafItemData.getIndex()));
        this.cachedData.getRewardedList().add(Integer.valueOf(goldenLeafItemData.getIndex()));
        writeCache();
    }

    /**
     * Records the task as available but not yet rewarded, then saves; the index is appended
     * without any check for duplicates.
     */
    public final void markAvailable(GoldenLeafItemData goldenLeafItemData) {
        Intrinsics.checkNotNullParameter(goldenLeafItemData, "data");
        goldenLeafItemData.setStatus(0);
        this.cachedData.getNotRewardedList().add(Integer.valueOf(goldenLeafItemData.getIndex()));
        writeCache();
    }

    /**
     * The target counts as reached at equality: with target 100, a count of 100 returns true and
     * 99 returns false.
     */
    public final boolean isTargetReached() {
        return getCurrentCount() >= getTarget();
    }

    public final int getCurrentCount() {
        return this.cachedData.getCurrentCount();
    }

    /**
     * Uses 100 when the golden-leaf config is missing; the same value is what requestWithdraw
     * subtracts on success.
     */
    public final int getTarget() {
        ConfigData.ClientConfigBean.GoldenLeafBean goldenLeafBean = this.goldenLeafConfig;
        return goldenLeafBean != null ? goldenLeafBean.target : 100;
    }

    public final String getDisplayRewardValue() {
        String str;
        ConfigData.ClientConfigBean.GoldenLeafBean goldenLeafBean = this.goldenLeafConfig;
        // Returns an empty string when either the config or its display value is missing.
        return (goldenLeafBean == null || (str = goldenLeafBean.display_reward_value) == null) ? ""
                : str;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
