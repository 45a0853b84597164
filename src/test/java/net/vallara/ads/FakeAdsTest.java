package net.vallara.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.tormerio.app.framework.HSApplication;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.expressad.ExpressAdLoader;
import net.vallara.ads.expressad.ExpressAdManager;
import net.vallara.ads.interstitialad.InterstitialManager;
import net.vallara.ads.rewarded.RewardedVideoLoader;
import net.vallara.ads.rewarded.RewardedVideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The managers the app calls load the SDK's fake ads in test mode, show them and report show,
 * click, reward and close; shows and clicks reach the ad server's event log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class FakeAdsTest extends AdTestSupport {

    @Test
    public void rewardedVideoShowsAndRewards() throws Exception {
        appConfig(null);
        final List<String> errors = new ArrayList<>();
        final List<RewardedAd> loaded = new ArrayList<>();
        RewardedVideoManager.getInstance().createLoader("AdRewardStrategy").loadAds(1, new RewardedVideoLoader.LoadListener() {
            @Override
            public void onLoaded(RewardedVideoLoader loader, List<RewardedAd> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onError(RewardedVideoLoader loader, AcbError error) {
                errors.add("error");
            }
        });
        await(() -> !loaded.isEmpty());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = record(loaded.get(0));
        loaded.get(0).show(activity, "lottery");
        View content = activity.findViewById(android.R.id.content);
        findText(content, "Test Ad").performClick();
        findText(content, "Close").performClick();
        assertEquals("[display, click, reward 1, close]", calls.toString());
        assertTrue(errors.isEmpty());
        assertNull(findText(content, "Test Ad"));
        await(() -> server.getEvents().stream().anyMatch(e -> e.getEventName().equals("ad_click")));
    }

    @Test
    public void interstitialShowsClicksAndCloses() throws Exception {
        appConfig(null);
        List<AcbInterstitialAd> ads = InterstitialManager.getInstance().fetch("AdInterstitialStrategy", 1);
        List<String> calls = record(ads.get(0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads.get(0).show(activity, "frontshow");
        View content = activity.findViewById(android.R.id.content);
        findText(content, "Test Ad").performClick();
        findText(content, "Close").performClick();
        assertEquals("[display, click, close]", calls.toString());
    }

    @Test
    public void expressAdShowsInItsViewAndReportsClicks() throws Exception {
        appConfig(null);
        final List<ExpressAd> loaded = new ArrayList<>();
        ExpressAdManager.getInstance().createLoader("ExpressStrategy").loadAds(1, new ExpressAdLoader.LoadListener() {
            public void onLoaded(ExpressAdLoader loader, List<ExpressAd> ads) {
                loaded.addAll(ads);
            }

            public void onError(ExpressAdLoader loader, AcbError error) {
            }
        });
        await(() -> !loaded.isEmpty());
        List<String> calls = record(loaded.get(0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = loaded.get(0).createView(activity);
        activity.setContentView(view);
        view.performClick();
        assertEquals("[shown, click]", calls.toString());
    }
}
