package com.oblario.coin.cn.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

/**
 * Amounts of money as the app shows them: two decimals, rounded half up.
 */
public final class DecimalUtils {
    private DecimalUtils() {
    }

    public static String formatTwoDecimals(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The amount without trailing zeros: 0.3 -> "0.3", 1.0 -> "1".
     */
    public static String toTrimmedString(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public static void sort(double[] values) {
        Arrays.sort(values);
    }
}
