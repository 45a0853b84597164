package com.qq.e.comm.util;

/**
 * Stand-in for the GDT SDK's error (see com.qq.e.comm.managers.GDTADManager): a code and a message.
 */
public class AdError {
    /** The ad position id is not one of the SDK's (not a number). */
    public static final int INVALID_POSITION = 4008;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * The error for a position id the SDK can't serve, or null for a valid one (digits only).
     */
    public static AdError checkPosition(String posId) {
        return posId != null && posId.matches("[0-9]+") ? null : new AdError(INVALID_POSITION, "invalid posId " + posId);
    }
}
