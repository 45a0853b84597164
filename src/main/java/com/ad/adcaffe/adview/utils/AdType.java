package com.ad.adcaffe.adview.utils;

/**
 * The format of an AdCaffeView.
 */
public enum AdType {
    REWARDEDVIDEO
}
