/*
 * Gates and shows a single interstitial from the interstitial placement, reporting each stage to
 * the caller's InterstitialAdCallback. showAdOfType first requires the remote switch, a daily
 * count below the remote cap and a pass from isRandomShow; a rejected call reports failure at once
 * without tracking a chance. The last show time, show day and daily count sit in the preference
 * store admanager.sharefilename, separate from the front-show store, and change only when an ad is
 * displayed. After a display, a display failure or a close it preloads again, and preloadAd itself
 * skips loading while disabled or capped.
 */
package com.oblario.coin.cn.common.reward;

import android.app.Activity;

import com.oblario.coin.cn.common.ad.AdConfig;
import com.oblario.coin.cn.common.analytics.AdEvents;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.utils.ServerTimeUtils;
import net.vallara.common.utils.Logger;

import java.util.List;
import java.util.Random;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.interstitialad.InterstitialManager;
import net.vallara.autopilot.Autopilot;

/**
 *
 *奖励对话框插屏广告管理
 */
public class RewardDialogInterstitialAdManager {
    private static volatile RewardDialogInterstitialAdManager instance;

    /**
     * The private constructor means getInstance is the only way to obtain the manager.
     */
    private RewardDialogInterstitialAdManager() {
    }

    public static RewardDialogInterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardDialogInterstitialAdManager.class) {
                if (instance == null) {
                    instance = new RewardDialogInterstitialAdManager();
                }
            }
        }
        return instance;
    }

    private void releaseAd(AcbInterstitialAd acbInterstitialAd) {
        if (acbInterstitialAd != null) {
            acbInterstitialAd.release();
        }
    }

    private boolean isIntervalPassed() {
        // IntervalMinute defaults to 2, giving 120000 ms. The product is computed in int before
        // being widened to long.
        long interval = com.tormerio.commons.config.AppConfig.getInt(2, new String[]{"Application", "Config", "Modules", "AdSwitch", "CloseInterstitial", "IntervalMinute"}) * 60 * 1000;
        Logger.error("RewardDialogInterstitialAdManager", "timeDuration=" + interval + "    current=" + (System.currentTimeMillis() - getLastShowTime()));
        // The elapsed time must strictly exceed the interval. Before any show the last time reads
        // 0, so the check passes.
        return System.currentTimeMillis() - getLastShowTime() > interval;
    }

    // A non-zero remote ratio decides by chance, otherwise the minimum interval applies
    private boolean isRandomShow() {
        // The remote value is truncated to an int percentage, so 30.7 becomes 30. The default 0
        // selects the interval rule instead.
        int ratio = (int) Autopilot.getInstance().getTopic("topic-7w1lsm4gc").getDouble("interstitial_time_switch", 0.0d);
        Logger.error("RewardDialogInterstitialAdManager", "ap ratio=" + ratio);
        if (ratio == 0) {
            return isIntervalPassed();
        }
        int nextInt = new Random().nextInt(100);
        Logger.error("RewardDialogInterstitialAdManager", "ran=" + nextInt + "  raio=" + ratio);
        // nextInt(100) yields 0 to 99, so a ratio of 30 shows on 30 of 100 draws, 100 or more
        // always shows, and a negative ratio never shows.
        return nextInt < ratio;
    }

    private void saveLastShowTime() {
        com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename").putLong("key_last_ad_show", System.currentTimeMillis());
    }

    private long getLastShowTime() {
        return com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename").getLong("key_last_ad_show", 0L);
    }

    private String getShowDay() {
        return com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename").getString("key_ad_show_day", "");
    }

    /**
     * The count counts only for the stored day. A different day, or none, reads as 0 without
     * erasing the stored value.
     */
    private int getShowCount() {
        if (getShowDay().equals(ServerTimeUtils.getTodayString())) {
            return com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename").getInt("key_ad_show_count", 0);
        }
        return 0;
    }

    private void saveShowDay() {
        com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename").putString("key_ad_show_day", ServerTimeUtils.getTodayString());
    }

    /**
     * The count is read before the day is updated. Otherwise yesterday's count would be treated as
     * today's and incremented. Example: day yesterday with count 4 gives 0, then today is saved
     * and 1 is written.
     */
    private void increaseShowCount() {
        int showCount = getShowCount();
        if (!getShowDay().equals(ServerTimeUtils.getTodayString())) {
            saveShowDay();
        }
        com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename").putInt("key_ad_show_count", showCount + 1);
    }

    /**
     * No-op callback used in place of a null argument, so every listener path can call through
     * unconditionally.
     */
    private InterstitialAdCallback createEmptyCallback() {
        return new InterstitialAdCallback() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailed() {
            }
        };
    }

    /**
     * Convenience entry that passes "interstitial" as the extra type argument.
     */
    public void showAd(Activity activity, String str, InterstitialAdCallback interstitialAdCallback) {
        showAdOfType(activity, str, interstitialAdCallback, "interstitial");
    }

    public void showAdOfType(Activity activity, final String str, InterstitialAdCallback interstitialAdCallback, String str2) {
        if (interstitialAdCallback == null) {
            interstitialAdCallback = createEmptyCallback();
        }
        final InterstitialAdCallback interstitialAdCallback2 = interstitialAdCallback;
        // Short-circuit order matters: the random draw or interval check runs only when the switch
        // is on and the cap is not reached, and any rejection skips the chance tracking below.
        if (!isEnabled() || isReachDailyMax() || !isRandomShow()) {
            interstitialAdCallback2.onAdFailed();
            return;
        }
        // The caller's str labels the chance, show and click events.
        EventTracker.trackEvent("InterstitialAd_Chance", "type", str);
        Autopilot.getInstance().getEventLogger().logEvent("interstitialad_chance");
        List fetch = InterstitialManager.getInstance().fetch(AdConfig.getInstance().getPlacement("interstitial"), 1);
        // On an empty fetch this manager reports failure without preloading.
        if (fetch == null || fetch.isEmpty()) {
            EventTracker.trackEvent("InterstitialAd_Fetch_Fail");
            interstitialAdCallback2.onAdFailed();
            return;
        }
        final AcbInterstitialAd acbInterstitialAd = (AcbInterstitialAd) fetch.get(0);
        // The listener is attached before show() so that this show's events reach it.
        acbInterstitialAd.setListener(new AcbInterstitialAd.Listener() {
            @Override
            public void onAdDisplayed() {
                // Only a real display stamps the time and raises the daily count, which drive
                // isIntervalPassed and isReachDailyMax.
                saveLastShowTime();
                increaseShowCount();
                EventTracker.trackEvent("InterstitialAd_Show", "type", str);
                Autopilot.getInstance().getEventLogger().logEvent("interstitialad_show");
                interstitialAdCallback2.onAdShown();
                AdEvents.ecpmCollection(acbInterstitialAd.getCpmInfo(), acbInterstitialAd.getEcpm(), "interstitial");
                preloadAd();
            }

            @Override
            public void onAdDisplayFailed(net.vallara.ads.common.device.AcbError error) {
                // The ad is released before reporting, and the error code is included only when
                // the SDK passes an error.
                releaseAd(acbInterstitialAd);
                if (error != null) {
                    EventTracker.trackEvent("AdErrorCode_Message_Collection", "type", "interstitial",
                            "code", String.valueOf(error.getCode()));
                } else {
                    EventTracker.trackEvent("AdErrorCode_Message_Collection", "type", "interstitial");
                }
                interstitialAdCallback2.onAdFailed();
                preloadAd();
            }

            @Override
            public void onAdClicked() {
                EventTracker.trackEvent("InterstitialAd_Click", "type", str);
                Autopilot.getInstance().getEventLogger().logEvent("interstitialad_click");
                interstitialAdCallback2.onAdClicked();
                AdEvents.firstAdClick();
            }

            @Override
            public void onAdClosed() {
                // Release comes before the caller's close callback, followed by a preload for the
                // next chance.
                releaseAd(acbInterstitialAd);
                interstitialAdCallback2.onAdClosed();
                preloadAd();
            }
        });
        acbInterstitialAd.show(activity, "");
    }

    public void preloadAd() {
        // Loading is skipped while the switch is off or today's cap is reached, so an ad is not
        // fetched when showAdOfType would refuse it.
        if (isEnabled() && !isReachDailyMax()) {
            String placementId = AdConfig.getInstance().getPlacement("interstitial");
            InterstitialManager.getInstance().preload(1, placementId);
        }
    }

    public boolean isEnabled() {
        return isConfigValid();
    }

    public boolean isConfigValid() {
        // The switch is read once for the log and again for the result. Both reads default to true
        // when the path is absent.
        Logger.error("RewardDialogInterstitialAdManager", "isConfigValid=" + com.tormerio.commons.config.AppConfig.getBoolean(true, new String[]{"Application", "Config", "Modules", "AdSwitch", "CloseInterstitial", "Switch"}));
        return com.tormerio.commons.config.AppConfig.getBoolean(true, new String[]{"Application", "Config", "Modules", "AdSwitch", "CloseInterstitial", "Switch"});
    }

    public boolean isReachDailyMax() {
        // The cap defaults to 10. With 10 displays recorded today the check returns true, and it
        // resets on a new day because getShowCount then reads 0.
        int dailyMax = com.tormerio.commons.config.AppConfig.getInt(10, new String[]{"Application", "Config", "Modules", "AdSwitch", "CloseInterstitial", "DailyMax"});
        Logger.error("RewardDialogInterstitialAdManager", "isReachDailyMax daily max=" + dailyMax + "  current=" + getShowCount());
        return getShowCount() >= dailyMax;
    }
}
