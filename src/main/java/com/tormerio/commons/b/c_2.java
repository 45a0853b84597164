package com.tormerio.commons.b;

import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.utils.DataBundle;

/**
 * The short name of a {@link NotificationObserver} that receives the bundle as
 * {@link com.tormerio.commons.c.c_2}.
 */
public interface c_2 extends NotificationObserver {

    void a(String name, com.tormerio.commons.c.c_2 bundle);

    @Override
    default void onReceive(String name, DataBundle bundle) {
        if (bundle == null || bundle instanceof com.tormerio.commons.c.c_2) {
            a(name, (com.tormerio.commons.c.c_2) bundle);
        } else {
            a(name, new com.tormerio.commons.c.c_2(bundle));
        }
    }
}
