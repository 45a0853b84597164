package net.vallara.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormerio.app.framework.HSApplication;

import java.util.ArrayList;
import java.util.List;

import net.vallara.AcbSdk;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.expressad.ExpressAdManager;
import net.vallara.ads.interstitialad.InterstitialManager;
import net.vallara.ads.load.PlacementController;
import net.vallara.ads.rewarded.RewardedVideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Placements load by their strategy through the adapter each vendor config names (the test vendor
 * "testnet") and keep what loads in their pool, best first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class PlacementLoadTest extends AdTestSupport {

    private static String placement(String name, String waterfall) {
        return "{\"interstitialAds\": {\"" + name + "\": {\"preload\": {\"count\": 2, \"trigger\": \"initiative\"}, \"waterfall\": " + waterfall + "}}}";
    }

    private static String vendor(String id, int cpm) {
        return "{\"adType\": \"testnetinterstitial\", \"id\": [\"" + id + "\"], \"timeout\": 200, \"ecpm\": {\"others\": " + cpm + "}, \"cpmInfo\": {\"others\": " + cpm + "}}";
    }

    private static List<String> pooledIds(String placement) {
        List<String> ids = new ArrayList<>();
        for (Object ad : InterstitialManager.getInstance().fetch(placement, 5)) {
            ids.add(((AcbAd) ad).getVendorConfig().getVendorPlacementId());
        }
        return ids;
    }

    @Test
    public void startsFromTheAppsAdConfig() throws Exception {
        AcbSdk.getInstance().init(RuntimeEnvironment.getApplication(), null);
        PlacementController rewarded = RewardedVideoManager.getInstance().createController("AdRewardStrategy", "AdRewardStrategy");
        assertEquals(2, rewarded.getConfig().getAdResult().getGroups().size());
        assertEquals("toutiaomdrewardedvideo", rewarded.getConfig().getAdResult().getConfigs().get(0).getName());
        assertTrue(InterstitialManager.getInstance().createController("AdNewInterstitialStrategy", "AdNewInterstitialStrategy").getConfig().isPreloadEnabled());
        assertNull(ExpressAdManager.getInstance().createController("NoSuchPlacement", "NoSuchPlacement"));
    }

    /**
     * A failing vendor and one past its timeout fall to the next; the waterfall stops at the first
     * group that filled; a parallel group's ads are pooled best first.
     */
    @Test
    public void waterfallFallsThroughFailuresAndPoolsBestFirst() throws Exception {
        appConfig(placement("Serial", "[{\"vendorIds\": [" + vendor("fail", 9) + ", " + vendor("silent", 8) + ", " + vendor("first", 7) + "]},"
                + " {\"vendorIds\": [" + vendor("second", 6) + "]}]"));
        InterstitialManager.getInstance().preload(2, "Serial");
        await(() -> !InterstitialManager.getInstance().createController("Serial", "Serial").isLoading()
                && InterstitialManager.getInstance().createController("Serial", "Serial").getPoolSize() > 0);
        assertEquals("[first]", pooledIds("Serial").toString());

        appConfig(placement("Parallel", "[{\"parallelCount\": 2, \"vendorIds\": [" + vendor("low", 1) + ", " + vendor("high", 5) + "]}]"));
        InterstitialManager.getInstance().preload(2, "Parallel");
        await(() -> InterstitialManager.getInstance().createController("Parallel", "Parallel").getPoolSize() == 2);
        assertEquals("[high, low]", pooledIds("Parallel").toString());
    }

    @Test
    public void poolStaysEmptyWhenEveryVendorFails() throws Exception {
        appConfig(placement("Failing", "[{\"vendorIds\": [" + vendor("fail", 9) + "]}]"));
        InterstitialManager.getInstance().preload(1, "Failing");
        await(() -> !InterstitialManager.getInstance().createController("Failing", "Failing").isLoading());
        List<AcbInterstitialAd> ads = InterstitialManager.getInstance().fetch("Failing", 1);
        assertTrue(ads.isEmpty());
    }
}
