package com.selvivo.util;

import androidx.annotation.StringRes;

/**
 * The short name under which callers show a {@link Toaster} toast.
 */
public class l {

    public static void a(@StringRes int resId) {
        Toaster.showRes(resId);
    }

    public static void a(String text) {
        Toaster.showText(text);
    }
}
