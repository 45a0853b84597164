package com.oblario.coin.cn.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A reward value as short text: at most two decimals, no trailing zeros (12.0 shows as "12").
 */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    public static String formatCompact(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Coins as money: 10000 coins make one unit, two decimals (12345 -> "1.23"), as the profile
     * shows them.
     */
    public static String formatScaled(double coins) {
        return String.format(java.util.Locale.US, "%.2f", coins / 10000);
    }
}
