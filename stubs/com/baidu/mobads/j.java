package com.baidu.mobads;

/**
 * Stand-in for the Baidu mobile ads SDK's settings (com.baidu.mobads, the SDK's own short names;
 * an ad network SDK that can't be had here): keeps the two switches the adapters set.
 */
public class j {
    static boolean first;
    static boolean second;

    public static void a(boolean value) {
        first = value;
    }

    public static void b(boolean value) {
        second = value;
    }
}
