package com.oblario.coin.cn.farm.stats;

import android.app.Activity;

import com.selvivo.util.PrefsHelper;
import com.tormerio.commons.config.AppConfig;

/**
 * The player's red packet count and the count from which red packets come with an ad (read from
 * the app config's hidden path, as the app reads its other thresholds).
 */
public final class FarmStats {
    private FarmStats() {
    }

    public static int getRedPacketTimes() {
        return PrefsHelper.getDefault().getInt("pref_red_packet_times", 0);
    }

    public static int getRedPacketAdThreshold() {
        return AppConfig.getInt(0, new String[0]);
    }

    /**
     * Counts the player's visits to a screen (by its class name), kept with the other stats.
     */
    public static void trackActivity(Activity activity) {
        PrefsHelper.getDefault().incrementInt("pref_page_shows_" + activity.getClass().getSimpleName());
    }
}
