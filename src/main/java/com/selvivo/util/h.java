package com.selvivo.util;

/**
 * The short name under which callers open {@link Preferences}: a named file, or the app's default
 * preferences.
 */
public class h extends Preferences {

    private h(PrefsHelper helper) {
        super(helper);
    }

    public static h a(String name) {
        return new h(PrefsHelper.getInstance(name));
    }

    public static h a() {
        return new h(PrefsHelper.getDefault());
    }

    /**
     * Runs the runnable only the first time for the key.
     */
    public boolean a(Runnable runnable, String key) {
        return helper.runOnce(runnable, key);
    }
}
