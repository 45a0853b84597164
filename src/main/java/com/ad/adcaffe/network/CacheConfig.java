/*
 * Holds a mutable shared interval of 10 * 60 * 1000 = 600000 ms, ten minutes.
 */
package com.ad.adcaffe.network;

public class CacheConfig {
    public static int intervalMillis = 10 * 60 * 1000;

}
