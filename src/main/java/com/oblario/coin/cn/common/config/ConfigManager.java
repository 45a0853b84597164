package com.oblario.coin.cn.common.config;

import com.google.gson.Gson;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;
import com.oblario.coin.cn.common.utils.ServerTimeUtils;
import com.selvivo.util.PrefsHelper;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The client config of the app's server (/as/config/client): fetched by requestLogin, kept for
 * the next start (ConfigLoader.init), and read by the getters below; each gives 0, false, null or
 * an empty list while no config is loaded.
 */
public final class ConfigManager {
    public static final ConfigManager INSTANCE = new ConfigManager();
    private static final String KEY_CONFIG = "KEY_CLIENT_CONFIG";

    private final PrefsHelper prefs = PrefsHelper.getInstance("file_config");
    private final Random random = new Random();
    private ConfigData.ClientConfigBean config;

    private ConfigManager() {
    }

    /**
     * Fetches the client config (the user must be logged in); the callback gets true when it
     * arrived, false on an error or an empty answer.
     */
    public void requestLogin(final Function1<? super Boolean, Unit> callback) {
        ApiClient.getInstance().getConfig(new ApiCallback<ConfigData>() {
            @Override
            public void onSuccess(ConfigData result) {
                boolean loaded = result != null && result.client_config != null;
                if (loaded) {
                    apply(result);
                    prefs.putString(KEY_CONFIG, new Gson().toJson(result));
                }
                callback.invoke(loaded);
            }

            @Override
            public void onFailure(String errorMessage) {
                callback.invoke(false);
            }
        });
    }

    /**
     * Loads the config kept from the last fetch, if any.
     */
    void loadCached() {
        String json = prefs.getString(KEY_CONFIG, "");
        if (!json.isEmpty()) {
            apply(new Gson().fromJson(json, ConfigData.class));
        }
    }

    private void apply(ConfigData data) {
        config = data.client_config;
        if (data.timestamp > 0) {
            ServerTimeUtils.setServerTime(data.timestamp * 1000L);
        }
    }

    public int getInitialDiamondCount() {
        return config == null ? 0 : config.new_user_reward_diamond;
    }

    public int getExchangeRate() {
        return config == null ? 0 : config.coin_to_cash_exchange_rate;
    }

    public ConfigData.ClientConfigBean.LotteryWheelBean getLotteryWheelConfig() {
        return config == null ? null : config.lottery_wheel;
    }

    /**
     * The display name (name_description) of a flower, "" for one the config doesn't list.
     */
    public String getFlowerConfig(String flowerName) {
        if (config != null && config.flower_item_list != null) {
            for (ConfigData.ClientConfigBean.FlowerItemListBean item : config.flower_item_list) {
                if (flowerName.equals(item.flower_name)) {
                    return item.name_description;
                }
            }
        }
        return "";
    }

    public int getCleanBugLimit() {
        return config == null || config.clean_bug == null ? 0 : config.clean_bug.daily_limit;
    }

    /**
     * A reward between the configured minimum and maximum, both included.
     */
    public int getCleanBugReward() {
        if (config == null || config.clean_bug == null) {
            return 0;
        }
        int min = config.clean_bug.min_reward_diamond;
        int max = Math.max(min, config.clean_bug.max_reward_diamond);
        return min + random.nextInt(max - min + 1);
    }

    public int getAccelerateCost() {
        return config == null ? 0 : config.accelerate_cost_diamond;
    }

    public int getMaxAccelerateCount() {
        return config == null || config.accelerate_all == null ? 0 : config.accelerate_all.daily_limit;
    }

    public int getFreeDiamondLimit() {
        return config == null || config.free_diamond == null ? 0 : config.free_diamond.daily_limit;
    }

    public int getFreeDiamondReward() {
        return config == null || config.free_diamond == null ? 0 : config.free_diamond.reward;
    }

    public ConfigData.ClientConfigBean.ClockInBean getClockInBean() {
        return config == null ? null : config.clock_in;
    }

    public boolean isClockInEnabled() {
        return config != null && config.clock_in != null && config.clock_in.switchX;
    }

    public ConfigData.ClientConfigBean.FloatBoxBean getFloatBox() {
        return config == null ? null : config.float_box;
    }

    public ConfigData.ClientConfigBean.GoldenLeafBean getGoldenLeafConfig() {
        return config == null ? null : config.golden_leaf;
    }

    public boolean isGoldenLeafEnabled() {
        return config != null && config.golden_leaf != null && config.golden_leaf.switchX;
    }

    public List<ConfigData.ClientConfigBean.DailyTaskListBean> getDailyTaskList() {
        return config == null || config.daily_task_list == null ? Collections.emptyList() : config.daily_task_list;
    }

    public List<ConfigData.ClientConfigBean.OrderListBean> getOrderList() {
        return config == null || config.order_list == null ? Collections.emptyList() : config.order_list;
    }

    /**
     * The actions that ActionCountManager also reports to the server.
     */
    public List<String> getReportActions() {
        return config == null ? null : config.action_list;
    }
}
