/*
 * Receives the reward type, amount, estimate count and slot index when a spin ends.
 */
package com.oblario.coin.cn.lottery;

public interface SpinEndListener {
    void onSpinEnd(String coinType, double coinCount, int estimateTimes, int rewardIndex);
}
