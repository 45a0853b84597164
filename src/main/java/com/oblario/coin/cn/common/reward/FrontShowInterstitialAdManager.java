/*
 * Decides whether a front-show interstitial may appear, launches a host activity for it, and
 * drives one ad through display and close. showAd checks canShowAd and, if allowed, starts
 * FrontShowInterstitialAdActivity, which then calls loadAndShow; loadAndShow itself applies no
 * gate. canShowAd combines a remote on/off switch, a new-user protection window, a daily cap and
 * one of two show styles read from a remote topic. The last show time, show day and daily count
 * live in the preference store admanager.sharefilename.front and are written only when an ad is
 * displayed. Every outcome except a click ends with a new preload of the placement.
 */
package com.oblario.coin.cn.common.reward;

import android.app.Activity;
import android.content.Intent;

import com.oblario.coin.cn.common.ad.AdConfig;
import com.oblario.coin.cn.common.analytics.AdEvents;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.utils.InstallTimeUtils;
import com.oblario.coin.cn.common.utils.ServerTimeUtils;
import net.vallara.common.utils.Logger;

import java.util.List;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.interstitialad.InterstitialManager;
import net.vallara.autopilot.Autopilot;

/**
 *
 *插页广告管理
 */
public class FrontShowInterstitialAdManager {
    /**
     * Single shared instance. The volatile field plus the double check in getInstance lets other
     * threads see only a fully built object.
     */
    private static volatile FrontShowInterstitialAdManager instance;

    public static FrontShowInterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (FrontShowInterstitialAdManager.class) {
                if (instance == null) {
                    instance = new FrontShowInterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fires the named event on the same remote topic that getConfigDouble reads its limits from.
     */
    private void recordTopicEvent(String str) {
        Autopilot.getInstance().getTopic("topic-7w1mdfqhh").trigger(str);
    }

    /**
     * Frees the ad after a display failure or close. A null ad is skipped.
     */
    private void releaseAd(AcbInterstitialAd acbInterstitialAd) {
        if (acbInterstitialAd != null) {
            acbInterstitialAd.release();
        }
    }

    /**
     * Wall-clock millis of the last display. Style 2 in canShowAd measures its interval from this
     * value, which reads 0 before any show.
     */
    private void saveLastShowTime() {
        com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename.front").putLong("key_last_ad_show_front", System.currentTimeMillis());
    }

    private long getLastShowTime() {
        return com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename.front").getLong("key_last_ad_show_front", 0L);
    }

    /**
     * The count must be read before the day is saved. Example: the stored day is yesterday with
     * count 7, so getShowCount gives 0, today is saved, and 1 is written. Saving the day first
     * would make the stale 7 read as today's and write 8.
     */
    private void increaseShowCount() {
        int showCount = getShowCount();
        if (!getShowDay().equals(ServerTimeUtils.getTodayString())) {
            saveShowDay();
        }
        com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename.front").putInt("key_ad_show_count_front", showCount + 1);
    }

    private void saveShowDay() {
        com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename.front").putString("key_ad_show_day_front", ServerTimeUtils.getTodayString());
    }

    /**
     * A count belongs only to the day stored beside it. On a new day, or with no day stored yet,
     * it reads 0 without clearing the stored number.
     */
    private int getShowCount() {
        if (getShowDay().equals(ServerTimeUtils.getTodayString())) {
            return com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename.front").getInt("key_ad_show_count_front", 0);
        }
        return 0;
    }

    private String getShowDay() {
        return com.selvivo.util.PrefsHelper.getInstance("admanager.sharefilename.front").getString("key_ad_show_day_front", "");
    }

    /**
     * No-op callback used in place of a null argument, so the listener can call through without
     * null checks.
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
     * The gate runs here, before the host activity is started. Nothing happens when the check
     * fails or the activity is null.
     */
    public void showAd(Activity activity) {
        if (canShowAd() && activity != null) {
            activity.startActivity(new Intent(activity, FrontShowInterstitialAdActivity.class));
        }
    }

    public void loadAndShow(Activity activity, InterstitialAdCallback interstitialAdCallback) {
        if (interstitialAdCallback == null) {
            interstitialAdCallback = createEmptyCallback();
        }
        // The anonymous listener can only capture effectively final locals, hence this copy of the
        // possibly replaced parameter.
        final InterstitialAdCallback interstitialAdCallback2 = interstitialAdCallback;
        // The chance event is counted on every call, before it is known whether an ad is ready.
        EventTracker.trackEvent("InterstitialAd_Chance", "type", "frontshow");
        recordTopicEvent("frontad_chance");
        // Requests one ready ad of the frontshow placement. A null or empty result means none is
        // available now.
        List fetch = InterstitialManager.getInstance().fetch(AdConfig.getInstance().getPlacement("frontshow"), 1);
        if (fetch == null || fetch.isEmpty()) {
            EventTracker.trackEvent("InterstitialAd_Fetch_Fail");
            interstitialAdCallback.onAdFailed();
            // Preloading after a miss gives a later call a chance to find an ad.
            preloadAd();
            return;
        }
        final AcbInterstitialAd acbInterstitialAd = (AcbInterstitialAd) fetch.get(0);
        // The listener is attached before show() so that this show's events reach it.
        acbInterstitialAd.setListener(new AcbInterstitialAd.Listener() {
            @Override
            public void onAdDisplayed() {
                // Only a real display updates the time and the daily count, so failed attempts do
                // not use up the cap or restart the interval.
                saveLastShowTime();
                increaseShowCount();
                EventTracker.trackEvent("InterstitialAd_Show", "type", "frontshow");
                recordTopicEvent("frontad_show");
                interstitialAdCallback2.onAdShown();
                AdEvents.ecpmCollection(acbInterstitialAd.getCpmInfo(), acbInterstitialAd.getEcpm(), "interstitial");
                preloadAd();
            }

            @Override
            public void onAdDisplayFailed(net.vallara.ads.common.device.AcbError error) {
                // The ad is released before reporting, and the error code is added to the event
                // only when the SDK supplies an error.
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
                EventTracker.trackEvent("InterstitialAd_Click", "type", "frontshow");
                recordTopicEvent("frontad_click");
                interstitialAdCallback2.onAdClicked();
                AdEvents.firstAdClick();
            }

            @Override
            public void onAdClosed() {
                // Release comes before the caller's onAdClosed, which in the host activity
                // finishes the screen.
                releaseAd(acbInterstitialAd);
                interstitialAdCallback2.onAdClosed();
                preloadAd();
            }
        });
        acbInterstitialAd.show(activity, "");
    }

    public void preloadAd() {
        String placementId = AdConfig.getInstance().getPlacement("frontshow");
        InterstitialManager.getInstance().preload(1, placementId);
    }

    /**
     * Checks run in order, and the first failing one logs its reason and returns false. Install
     * age is measured against newuser_protect_min, the daily count against dailyshow_max_time
     * (default 20), and then frontpage_show_style picks the final rule. Styles 1 and 2 return
     * their own result directly, so the log line at the end is reached only when the answer is
     * false.
     */
    public boolean canShowAd() {
        String str;
        // The switch defaults to on when the config path is absent.
        if (!com.tormerio.commons.config.AppConfig.getBoolean(true, new String[]{"Application", "Config", "Modules", "FrontShowInterstitial", "AdSwitch"})) {
            str = "AdSwitch=false";
        } else {
            long currentTimeMillis = System.currentTimeMillis() - InstallTimeUtils.getInstallTime();
            // Minutes become millis: 1.5 gives 90000, so an app installed 60000 ms ago is refused.
            // The default 0 disables protection.
            long configDouble = (long) (getConfigDouble("newuser_protect_min", 0.0d) * 60.0d * 1000.0d);
            if (currentTimeMillis < configDouble) {
                str = "protect=false  install time=" + currentTimeMillis + "   protect min=" + configDouble;
            } else {
                double configDouble2 = getConfigDouble("dailyshow_max_time", 20.0d);
                // Example: with the default cap of 20, the 20th display of the day blocks the next
                // call.
                if (((double) getShowCount()) >= configDouble2) {
                    str = "count=false today count=" + getShowCount() + "   dailyshow_max_time=" + configDouble2;
                } else {
                    double configDouble3 = getConfigDouble("frontpage_show_style", 1.0d);
                    boolean z = true;
                    // Style 1 is a coin flip. With the default ad_probability 0.5, a draw of 0.3
                    // shows and 0.7 does not; 0 never shows and 1 always does.
                    if (configDouble3 == 1.0d) {
                        double random = Math.random();
                        double configDouble4 = getConfigDouble("ad_probability", 0.5d);
                        Logger.debug("FrontShowInterstitialAdManager", "style ratio   random=" + random + "   configratio=" + configDouble4 + "   result=" + (random < configDouble4));
                        if (random >= configDouble4) {
                            z = false;
                        }
                        return z;
                    } else if (configDouble3 == 2.0d) {
                        // Style 2 needs strictly more than ad_interval minutes since the last
                        // display. The default 2 gives 120000 ms, so exactly 120000 is refused.
                        // With no show recorded, the elapsed time is the full clock value and
                        // passes.
                        long currentTimeMillis2 = System.currentTimeMillis() - getLastShowTime();
                        double configDouble5 = getConfigDouble("ad_interval", 2.0d) * 60.0d * 1000.0d;
                        Logger.debug("FrontShowInterstitialAdManager", "style interval  curr interval=" + currentTimeMillis2 + "   config=" + configDouble5 + "  result=" + (((double) currentTimeMillis2) > configDouble5));
                        if (((double) currentTimeMillis2) <= configDouble5) {
                            z = false;
                        }
                        return z;
                    } else {
                        // Any style other than exactly 1 or 2 refuses the ad.
                        str = "unknown check style=" + configDouble3;
                    }
                }
            }
        }
        Logger.debug("FrontShowInterstitialAdManager", str);
        return false;
    }

    /**
     * The default is returned when the topic has no value for the key.
     */
    private double getConfigDouble(String str, double d) {
        return Autopilot.getInstance().getTopic("topic-7w1mdfqhh").getDouble(str, d);
    }
}
