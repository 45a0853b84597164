package com.bytedance.msdk.api;

/**
 * Stand-in for the Toutiao mediation SDK's load error (see TTAdsSdk): a code and a message.
 */
public class AdError {
    /** An ad unit id that is not a number. */
    public static final int INVALID_AD_UNIT_ID = 40006;

    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error a load of an ad unit id that is not a number gets; null for a valid id. */
    public static AdError check(String adUnitId) {
        return adUnitId != null && adUnitId.matches("[0-9]+") ? null : new AdError(INVALID_AD_UNIT_ID, "invalid ad unit id " + adUnitId);
    }
}
