package net.vallara.ads.base;

import net.vallara.ads.common.device.AcbError;

/**
 * Makes the SDK's errors: a code of its own, or an ad network's message (code 12).
 */
public class AcbErrors {
    public static final int VENDOR_ERROR = 12;

    public static AcbError create(int code) {
        return new AcbError(code, "error " + code);
    }

    public static AcbError create(int code, String message) {
        return new AcbError(code, message);
    }

    public static AcbError create(String vendorName, String message) {
        return new AcbError(VENDOR_ERROR, vendorName + ": " + message);
    }
}
