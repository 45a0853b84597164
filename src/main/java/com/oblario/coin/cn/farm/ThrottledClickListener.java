package com.oblario.coin.cn.farm;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that runs its action once for a burst of taps: taps within the interval after
 * a handled one are dropped.
 */
public class ThrottledClickListener implements View.OnClickListener {

    private static final long INTERVAL_MILLIS = 500;

    private final Runnable action;
    private long lastClickTime = -INTERVAL_MILLIS;

    public ThrottledClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL_MILLIS) {
            return;
        }
        lastClickTime = now;
        action.run();
    }
}
