/*
 * Stand-in for the MIIT/MSA OAID SDK's MdidSdkHelper (com.bun.miitmdid), which can't be had here.
 * It answers as the SDK does on a device it doesn't support: the listener hears "not supported"
 * with no supplier, and InitSdk returns the SDK's "unsupported device" code, 1008612.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOff, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return 1008612;
    }
}
