package net.vallara.ads.common.device;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts it is registered for through ReceiverRegistry.
 */
public interface FillListener {
    void onReceive(Context context, Intent intent);
}
