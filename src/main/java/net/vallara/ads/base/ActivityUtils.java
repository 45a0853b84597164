package net.vallara.ads.base;

import android.app.Activity;

import net.vallara.AcbSdk;

public class ActivityUtils {

    public static Activity getCurrentActivity() {
        return AcbSdk.getInstance().getCurrentActivity();
    }
}
