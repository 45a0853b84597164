/*
 * Returns the opt_switch flag from ConfigValues, passing false as the third argument.
 */
package com.oblario.coin.cn.switches;

import net.vallara.autopilot.ConfigValues;

public class OptSwitch {
    public static Boolean isOptSwitchOn() {
        return ConfigValues.getBoolean("topic-7w1n78dbn", "opt_switch", false);
    }
}
