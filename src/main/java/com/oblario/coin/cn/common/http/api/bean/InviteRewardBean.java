/*
 * Holds a reward result: a type string, a reward value and a total value, each bound to a
 * snake_case key.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

public class InviteRewardBean {

    @SerializedName("reward_type")
    private String rewardType;
    @SerializedName("reward_value")
    private double rewardValue;
    @SerializedName("total_value")
    private double totalValue;

    public String getRewardType() {
        return rewardType;
    }

    public double getRewardValue() {
        return rewardValue;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    /**
     * Takes an int and widens it to double, so a fraction such as 0.5 can arrive only through
     * deserialization, not through this setter.
     */
    public void setRewardValue(int rewardValue) {
        this.rewardValue = rewardValue;
    }

    /**
     * Takes an int in the same way, widening it into the double total.
     */
    public void setTotalValue(int totalValue) {
        this.totalValue = totalValue;
    }
}
