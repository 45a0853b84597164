/*
 * Sends analytics events for ad, red-packet, withdraw, eCPM and other screens through one shared
 * AdEventSender, and the static methods on the outer class forward to it. Most methods build a
 * small parameter map and pass it to EventTracker.trackEvent, and some also call
 * EventFacade.logEvent directly. Reward-ad shows, reward-ad rewards and order completions are
 * counted. When a count reaches a fixed milestone, the event goes through logRoasEvent, which
 * sends a numbered custom event and a named event, but only within the first 24 days after
 * install. The show and reward counts are kept in the default PrefsHelper store, so they keep
 * growing from one call to the next.
 */
package com.oblario.coin.cn.common.analytics;

import com.oblario.coin.cn.common.utils.InstallTimeUtils;
import com.oblario.coin.cn.farm.stats.FarmStats;
import com.oblario.coin.cn.profile.UserManager;
import com.tormerio.commons.config.AppConfig;
import net.vallara.common.utils.Logger;
import com.selvivo.util.PrefsHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import net.vallara.ads.event.EventRequestManager;
import net.vallara.autopilot.EventFacade;

public final class AdEvents {

    /**
     * The only instance of AdEventSender, since its constructor is private; the static wrappers
     * below and FirstAdClickTask all go through it.
     */
    public static final AdEventSender events = new AdEventSender();
    
    public static final class AdEventSender {
        private AdEventSender() {
        }

        /**
         * Milestone events are dropped once more than 24 days have passed since install, while day
         * 24 itself still logs. The id goes to EventRequestManager under category "010" and the
         * name goes to EventTracker with no parameters of its own, so it still picks up
         * user_book_level and the config fields added there.
         */
        private final void logRoasEvent(int eventId, String eventName) {
            int daysSinceInstall = InstallTimeUtils.getDaysSinceInstall();
            if (daysSinceInstall > 24) {
                return;
            }
            String str = "roaseId=" + eventId + "   roasName=" + eventName;
            Logger.d("roasevent", str);
            EventRequestManager.getInstance().logCustomEvent("010", eventId, eventName, null);
            EventTracker.trackEvent(eventName);
        }

        public final void redPacketOpenPageShow() {
            // True only when the red-packet count is strictly above the ad threshold, so equal
            // counts report false; the other red-packet methods repeat this same test.
            boolean z = FarmStats.getRedPacketTimes() > FarmStats.getRedPacketAdThreshold();
            HashMap hashMa = new HashMap();
            hashMa.put("redpacket_ad", z);
            EventTracker.trackEvent("RedPacket_OpenPage_Show", hashMa);
        }

        public final void withdrawCollection(double money) {
            // Rounds half up (mode 4) to five decimal places before logging, e.g. 1.234567 becomes
            // 1.23457. new BigDecimal(double) takes the exact binary value, so the rounding works
            // on that value and not on its decimal text.
            EventFacade.logEvent("withdraw_collection", Double.valueOf(new BigDecimal(money).setScale(5, 4).doubleValue()));
        }

        public final void ecpmCollection(float ecpm, float ecpmAcb, String type) {
            // Both values are cut to three decimals, not rounded, by truncating the int product:
            // 1.23456 gives 1234 and then 1.234. A negative value truncates toward zero.
            float ecpmMobius = ((int) (1000 * ecpm)) / 1000.0f;
            float ecpmAcb_mul1000 = ((int) (1000 * ecpmAcb)) / 1000.0f;
            EventFacade.logEvent("ecpm_collection", Double.valueOf(ecpmAcb_mul1000));
            Map hashMa = new HashMap();
            hashMa.put("type", type);
            hashMa.put("cpm_value", Float.valueOf(ecpmMobius));
            hashMa.put("", Float.valueOf(ecpmAcb_mul1000));
            EventTracker.trackEvent("ecpm_collection", hashMa);
            EventTracker.sendToTracker("", (Map) MapsKt.hashMapOf(new Pair[]{new Pair("value", Float.valueOf(ecpmAcb_mul1000))}));
            EventTracker.sendToTracker("", (Map) MapsKt.hashMapOf(new Pair[]{new Pair("value", Float.valueOf(ecpmMobius))}));
        }

        public final void riverPlayTimeSeconds(int seconds) {
            if (!AppConfig.getBoolean(true, new String[0])) {
                return;
            }
            HashMap hashMa = new HashMap();
            hashMa.put("seconds", Integer.valueOf(seconds));
            EventTracker.trackEvent("River_PlayTimeSeconds", hashMa);
        }

        public final void withdrawClick(int withdrawType, double money) {
            EventTracker.trackEvent("Withdraw_Click", (Map) MapsKt.hashMapOf(new Pair[]{TuplesKt.to("coin_value", Double.valueOf(UserManager.INSTANCE.getCoin())), TuplesKt.to("price", Double.valueOf(money))}));
        }

        public final void rewardAdReward(String type) {
            EventTracker.trackEvent("RewardAd_Reward", (Map) MapsKt.mapOf(new Pair[]{TuplesKt.to("type", type)}));
            // The count returned by incrementInt is the lookup key in the milestone map. Any count
            // not listed, such as 2 or 21, gives null and no milestone event.
            int dzqReward = PrefsHelper.getDefault().incrementInt("pref_reward_ad_reward_times");
            Integer roasId = (Integer) MapsKt.mapOf(new Pair[]{TuplesKt.to(1, 10401), TuplesKt.to(3, 10402), TuplesKt.to(6, 10403), TuplesKt.to(9, 10404), TuplesKt.to(15, 10413), TuplesKt.to(20, 10414)}).get(dzqReward);
            if (roasId != null) {
                int eventId = roasId.intValue();
                // The name carries the count, so the third reward sends watch_ad_reward_3.
                logRoasEvent(eventId, "watch_ad_reward_" + dzqReward);
            }
        }

        public final void redPacketOpenPageClick() {
            boolean z = FarmStats.getRedPacketTimes() > FarmStats.getRedPacketAdThreshold();
            HashMap hashMap = new HashMap();
            hashMap.put("redpacket_ad", z);
            EventTracker.trackEvent("RedPacket_OpenPage_Click", hashMap);
        }

        public final void orderFinish(int bookingTimes) {
            Map roasIds = MapsKt.mapOf(new Pair[]{TuplesKt.to(1, 10415), TuplesKt.to(2, 10417), TuplesKt.to(3, 10416)});
            // bookingTimes is shifted by one, so 0 gives finishTimes 1 and the name
            // order_finish_1. Only finishTimes 1 to 3 have ids.
            int finishTimes = bookingTimes + 1;
            Integer roasId = (Integer) roasIds.get(finishTimes);
            if (roasId != null) {
                int eventId = roasId.intValue();
                logRoasEvent(eventId, "order_finish_" + finishTimes);
            }
        }

        public final void rewardAdShow(String adFrom) {
            EventTracker.trackEvent("RewardAd_Show", (Map) MapsKt.mapOf(new Pair[]{TuplesKt.to("type", adFrom)}));
            // Reads the count, adds one and writes it back, then reads it again so that showTimes
            // is the stored value.
            PrefsHelper.getDefault().putInt("pref_reward_ad_show_times", PrefsHelper.getDefault().getInt("pref_reward_ad_show_times", 0) + 1);
            int showTimes = PrefsHelper.getDefault().getInt("pref_reward_ad_show_times", 0);
            // Each exact count fires its milestone only when the counter holds that value.
            if (showTimes == 1) {
                logRoasEvent(10246, "watch_video_1");
            }
            if (showTimes == 3) {
                logRoasEvent(10248, "watch_video_3");
            }
            if (showTimes == 6) {
                logRoasEvent(10249, "watch_video_6");
            }
            if (showTimes == 9) {
                logRoasEvent(10250, "watch_video_9");
            }
            // These checks use >=, so every show from the fifth onward sends af_reward_adshow_5
            // again, and a count of 12 sends both _5 and _10.
            if (showTimes >= 5) {
                EventTracker.trackEvent("af_reward_adshow_5");
            }
            if (showTimes >= 10) {
                EventTracker.trackEvent("af_reward_adshow_10");
            }
            if (showTimes >= 15) {
                EventTracker.trackEvent("af_reward_adshow_15");
            }
            if (showTimes >= 20) {
                EventTracker.trackEvent("af_reward_adshow_20");
            }
        }

        public final void redPacketResultPageShow() {
            boolean z = FarmStats.getRedPacketTimes() > FarmStats.getRedPacketAdThreshold();
            HashMap hashMaps = new HashMap();
            hashMaps.put("redpacket_ad", z);
            EventTracker.trackEvent("RedPacket_ResultPage_Show", hashMaps);
        }

        public final void redPacketOpenPageClose() {
            boolean z = FarmStats.getRedPacketTimes() > FarmStats.getRedPacketAdThreshold();
            HashMap hashMa = new HashMap();
            hashMa.put("redpacket_ad", z);
            EventTracker.trackEvent("RedPacket_OpenPage_Close", hashMa);
        }

        public final void mainpageExit() {
            EventTracker.trackEvent("Mainpage_Exit");
        }

        public final void luckyDrawBoxPopShow() {
            EventTracker.trackEvent("LuckyDraw_BoxPop_Show");
        }

        public final void luckyDrawBoxPopClick() {
            EventTracker.trackEvent("LuckyDraw_BoxPop_Click");
        }

        public final void placeholder() {
        }

        public final void firstAdClick() {
            // Passes the shared FirstAdClickTask to PrefsHelper.runOnce under the key
            // pref_first_ad_click. The task itself only logs the first_ad_click milestone through
            // logRoasEvent.
            PrefsHelper.getDefault().runOnce(AdEvents.FirstAdClickTask.instance, "pref_first_ad_click");
        }
    }

    /**
     * Static entry point that forwards to the shared sender; the other static methods below do the
     * same.
     */
    public static final void redPacketOpenPageShow() {
        events.redPacketOpenPageShow();
    }

    public static final void withdrawCollection(double money) {
        events.withdrawCollection(money);
    }

    public static final void ecpmCollection(float ecpm, float ecpmAcb, String type) {
        events.ecpmCollection(ecpm, ecpmAcb, type);
    }

    public static final void riverPlayTimeSeconds(int seconds) {
        events.riverPlayTimeSeconds(seconds);
    }

    public static final void withdrawClick(int withdrawType, double money) {
        events.withdrawClick(withdrawType, money);
    }

    public static final void rewardAdReward(String type) {
        events.rewardAdReward(type);
    }

    public static final void redPacketOpenPageClick() {
        events.redPacketOpenPageClick();
    }

    public static final void rewardAdShow(String adFrom) {
        events.rewardAdShow(adFrom);
    }

    public static final void redPacketResultPageShow() {
        events.redPacketResultPageShow();
    }

    public static final void redPacketOpenPageClose() {
        events.redPacketOpenPageClose();
    }

    public static final void mainpageExit() {
        events.mainpageExit();
    }

    public static final void placeholder() {
        events.placeholder();
    }

    public static final void firstAdClick() {
        events.firstAdClick();
    }

    /**
     * A stateless Runnable kept as one shared instance. It can call the private logRoasEvent
     * because both classes are nested in AdEvents.
     */
    static final class FirstAdClickTask implements Runnable {

        public static final AdEvents.FirstAdClickTask instance = new AdEvents.FirstAdClickTask();

        @Override
        public final void run() {
            AdEvents.events.logRoasEvent(10389, "first_ad_click");
        }

    }

}
