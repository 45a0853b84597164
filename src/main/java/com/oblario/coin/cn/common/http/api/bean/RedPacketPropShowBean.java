/*
 * Holds the state for showing a red-packet prop: a seconds count, a target, a running total,
 * today's remaining and granted counts, and carousel strings. All values are private, bound to
 * keys by @SerializedName and read through getters. Absent numbers stay 0, and an absent carousel
 * list stays null.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedPacketPropShowBean {

    /**
     * An int count of seconds; its reference point is not set by this class.
     */
    @SerializedName("last_time_seconds")
    private int lastTimeSeconds;
    @SerializedName("target_value")
    private int targetValue;
    @SerializedName("total_value")
    private double totalValue;
    /**
     * The key is spelled toady_remain_count, and the getter and setter follow that spelling;
     * changing the annotation string would stop the value being read.
     */
    @SerializedName("toady_remain_count")
    private int toadyRemainCount;
    @SerializedName("today_reward_count")
    private int todayRewardCount;
    @SerializedName("carousel_info")
    private List<String> carouselInfo;

    public int getLastTimeSeconds() {
        return lastTimeSeconds;
    }

    public int getTargetValue() {
        return targetValue;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public int getToadyRemainCount() {
        return toadyRemainCount;
    }

    public int getTodayRewardCount() {
        return todayRewardCount;
    }

    public List<String> getCarouselInfo() {
        return carouselInfo;
    }

    public void setLastTimeSeconds(int lastTimeSeconds) {
        this.lastTimeSeconds = lastTimeSeconds;
    }

    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }

    public void setToadyRemainCount(int toadyRemainCount) {
        this.toadyRemainCount = toadyRemainCount;
    }

    public void setTodayRewardCount(int todayRewardCount) {
        this.todayRewardCount = todayRewardCount;
    }

    public void setCarouselInfo(List<String> carouselInfo) {
        this.carouselInfo = carouselInfo;
    }
}
