/*
 * Holds a seconds count and a double show_value. It shares the last_time_seconds key with
 * RedPacketPropShowBean but has none of its counters or carousel.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

public class RedPacketPropShowMaxBean {

    @SerializedName("last_time_seconds")
    private int lastTimeSeconds;
    @SerializedName("show_value")
    private double showValue;

    public int getLastTimeSeconds() {
        return lastTimeSeconds;
    }

    public double getShowValue() {
        return showValue;
    }

    public void setLastTimeSeconds(int lastTimeSeconds) {
        this.lastTimeSeconds = lastTimeSeconds;
    }

    public void setShowValue(double showValue) {
        this.showValue = showValue;
    }
}
