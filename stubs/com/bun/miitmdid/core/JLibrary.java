/*
 * Stand-in for the MIIT/MSA OAID SDK's JLibrary (com.bun.miitmdid), which can't be had here.
 * Only the member that autopilot's DeviceIds calls: InitEntry, which has nothing to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
