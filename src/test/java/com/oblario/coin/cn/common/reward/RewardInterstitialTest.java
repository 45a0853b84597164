package com.oblario.coin.cn.common.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's interstitial managers show the mediation core's ads (test mode) and hand show,
 * click and close on to the app's callbacks; the reward dialog's ad then waits out its interval.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardInterstitialTest extends AdTestSupport {

    private static InterstitialAdCallback record(List<String> calls) {
        return new InterstitialAdCallback() {
            public void onAdShown() {
                calls.add("shown");
            }

            public void onAdClicked() {
                calls.add("clicked");
            }

            public void onAdClosed() {
                calls.add("closed");
            }

            public void onAdFailed() {
                calls.add("failed");
            }
        };
    }

    @Test
    public void managersShowTheirAdsAndTheIntervalRefusesTheNext() throws Exception {
        appConfig(null);
        // the front-show screen shows its ad and ends when the ad closes
        Activity front = Robolectric.buildActivity(FrontShowInterstitialAdActivity.class).setup().get();
        View content = front.findViewById(android.R.id.content);
        findText(content, "Close").performClick();
        assertTrue(front.isFinishing());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        RewardDialogInterstitialAdManager.getInstance().showAd(activity, "dialog", record(calls));
        content = activity.findViewById(android.R.id.content);
        findText(content, "Test Ad").performClick();
        findText(content, "Close").performClick();
        assertEquals("[shown, clicked, closed]", calls.toString());

        // shown less than IntervalMinute (2) ago: refused
        calls.clear();
        RewardDialogInterstitialAdManager.getInstance().showAd(activity, "dialog", record(calls));
        assertEquals("[failed]", calls.toString());
    }
}
