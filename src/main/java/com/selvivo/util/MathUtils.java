package com.selvivo.util;

public class MathUtils {

    /**
     * The sum, held at Integer.MAX_VALUE / MIN_VALUE instead of overflowing.
     */
    public static int add(int a, int b) {
        long sum = (long) a + b;
        if (sum > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (sum < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) sum;
    }
}
