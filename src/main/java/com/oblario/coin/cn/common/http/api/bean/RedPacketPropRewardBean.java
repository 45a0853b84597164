/*
 * Holds two doubles read from reward_value and total_value. Unlike InviteRewardBean, its setters
 * take double, so fractions can be set directly.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

public class RedPacketPropRewardBean {

    @SerializedName("reward_value")
    private double rewardValue;
    @SerializedName("total_value")
    private double totalValue;

    public double getRewardValue() {
        return rewardValue;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public void setRewardValue(double rewardValue) {
        this.rewardValue = rewardValue;
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }
}
