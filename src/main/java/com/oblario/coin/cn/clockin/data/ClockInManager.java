/*
 * Tracks the user's clock-in streak and claimed rewards in a process-wide singleton whose whole
 * state is one CachedData, persisted as JSON through PrefCache. The static initializer loads the
 * cache when the class is first used, and each change is followed by saveCache. onActionTriggered
 * clocks in when the configured action's count reaches its target. resetStaleData runs before
 * streak reads and clock-ins and zeroes the streak when the last clock-in was neither today nor
 * yesterday in server time.
 */
package com.oblario.coin.cn.clockin.data;

import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.common.cache.PrefCache;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.utils.ServerTimeUtils;
import com.google.gson.Gson;
import net.vallara.common.utils.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class ClockInManager {

    public static final ClockInManager INSTANCE = new ClockInManager();
    /**
     * Declared before the static block, so it holds its defaults before loadCache runs and may
     * replace it with stored data.
     */
    private static CachedData cachedData = new CachedData(null, 0, null, 7, null);

    static {
        INSTANCE.loadCache();
    }

    private ClockInManager() {
    }

    private final void loadCache() {
        String clockInJson = PrefCache.INSTANCE.getString("file_clock_in", "KEY_CACHED_DATA", "", false);
        // An empty stored string means nothing has been saved yet; the defaults stay and no
        // staleness check runs.
        if (clockInJson.length() > 0) {
            cachedData = new Gson().fromJson(clockInJson, CachedData.class);
            resetStaleData();
        }
        Logger.debug("ClockInManager", cachedData.toString());
    }

    private final void saveCache() {
        PrefCache prefCache = PrefCache.INSTANCE;
        String json = new Gson().toJson(cachedData);
        Intrinsics.checkExpressionValueIsNotNull(json, "Gson().toJson(cachedData)");
        prefCache.putString("file_clock_in", "KEY_CACHED_DATA", json, false);
        Logger.debug("ClockInManager", cachedData.toString());
    }

    // The streak survives only if the last clock-in was today or yesterday.
    private final void resetStaleData() {
        String todayString = ServerTimeUtils.getTodayString();
        String yesterdayString = ServerTimeUtils.formatDate(ServerTimeUtils.currentServerTime() - 86400000 /* 24 hours */);
        // For example, a last date two days back matches neither string, so the streak is set to 0
        // and saved. The empty default date also resets it.
        if (!Intrinsics.areEqual((Object) cachedData.getLastClockInDate(), (Object) todayString) && !Intrinsics.areEqual((Object) cachedData.getLastClockInDate(), (Object) yesterdayString)) {
            cachedData.setClockInDays(0);
            saveCache();
        }
    }

    private final void clockIn() {
        // Resetting first means a broken streak restarts at 1 instead of continuing from the old
        // count.
        resetStaleData();

        cachedData.setClockInDays(cachedData.getClockInDays() + 1);
        cachedData.setLastClockInDate(ServerTimeUtils.getTodayString());
        saveCache();
    }

    public final void onActionTriggered(String actionName) {
        Intrinsics.checkParameterIsNotNull(actionName, "actionName");
        final ConfigData.ClientConfigBean.ClockInBean config = ConfigManager.INSTANCE.getClockInBean();
        if (config != null) {
            // Equality means a clock-in happens only on the call where the count equals the
            // target, not on later calls with higher counts.
            if (Intrinsics.areEqual((Object) actionName, (Object) config.action) && getActionCount() == config.target) {
                clockIn();
            }
        }
    }

    public final boolean isRewarded(int seqId) {
        return cachedData.getRewardedList().contains(seqId);
    }

    public final int getClockInDays() {
        resetStaleData();
        return cachedData.getClockInDays();
    }

    public final int getActionCount() {
        final ConfigData.ClientConfigBean.ClockInBean config = ConfigManager.INSTANCE.getClockInBean();
        if (config != null) {
            String actionName = config.action;
            if (actionName != null) {
                return ActionCountManager.INSTANCE.getActionCount(actionName);
            }
        }

        // Without config or an action name the count is 0.
        return 0;
    }

    public final void markRewarded(int seqId) {
        // Appends to the list held by cachedData and persists it immediately, so isRewarded sees
        // the seq id at once and after a restart.
        cachedData.getRewardedList().add((seqId));
        saveCache();
    }
}
