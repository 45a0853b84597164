/*
 * Public-field task reward result: type, value, running total and history id.
 */
package com.oblario.coin.cn.common.http.api.bean;

public class TaskRewardData {

    public String reward_type;
    public double reward_value;
    public double total_value;
    public String history_id;
}
