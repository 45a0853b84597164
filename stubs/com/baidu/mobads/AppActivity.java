package com.baidu.mobads;

import android.app.Activity;

/**
 * Stand-in for the Baidu mobile ads SDK's landing page activity (see j): keeps whether its page
 * may show over the lock screen (a(boolean)); the stand-in's ads open no page.
 */
public class AppActivity extends Activity {
    static boolean showWhenLocked;

    public static void a(boolean canShowWhenLocked) {
        showWhenLocked = canShowWhenLocked;
    }
}
