package com.selvivo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Navigator {

    public static void startActivity(Context context, Intent intent) {
        ActivityUtils.startActivity(context, intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
