package com.tormerio.commons.c;

import net.vallara.common.utils.Logger;

/**
 * The short name under which callers reach the framework's logger,
 * {@link net.vallara.common.utils.Logger}.
 */
public class f {

    public static boolean b() {
        return Logger.isEnabled();
    }

    public static void b(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void e(String tag, String message) {
        Logger.error(tag, message);
    }
}
