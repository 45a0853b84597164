package com.tormerio.app.b;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.info.AppInfo;

/**
 * The short name under which callers read {@link AppInfo}.
 */
public class b_2 {

    public static boolean a() {
        return AppInfo.isFirstLaunch();
    }

    public static int b() {
        return AppInfo.getVersionCode(HSApplication.getContext());
    }

    public static String c() {
        return AppInfo.getVersionName();
    }
}
