package com.selvivo.util;

import android.content.Context;

/**
 * The short name under which callers start an activity through {@link ActivityUtils}.
 */
public class f {

    public static void a(Context context, Class<?> activityClass) {
        ActivityUtils.startActivity(context, activityClass);
    }
}
