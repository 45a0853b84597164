package com.tormerio.commons.b;

import com.tormerio.commons.notification.NotificationCenter;

/**
 * The short name under which callers add observers to {@link NotificationCenter}.
 */
public class a_2 {

    public static void a(String name, c_2 observer) {
        NotificationCenter.addObserver(name, observer);
    }
}
