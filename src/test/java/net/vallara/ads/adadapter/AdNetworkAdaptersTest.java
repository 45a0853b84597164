package net.vallara.ads.adadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.network.BidResponse;
import com.ad.adcaffe.network.CallbackRegistry;
import com.google.gson.Gson;
import com.richflower.coin.cn.R;
import com.tormerio.app.framework.HSApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.vallara.AcbSdk;
import net.vallara.ads.AdTestSupport;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AdEventListener;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.ContainerView;
import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.expressad.ExpressAdLoader;
import net.vallara.ads.expressad.ExpressAdManager;
import net.vallara.ads.expressad.nativead.NativeExpressAd;
import net.vallara.ads.interstitialad.InterstitialManager;
import net.vallara.ads.load.AdType;
import net.vallara.ads.rewarded.RewardedVideoLoader;
import net.vallara.ads.rewarded.RewardedVideoManager;
import net.vallara.ads.splash.SplashAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each ad format loads through the mediation core with a network's adapter and its SDK stand-in,
 * shows the network's ad and reports show, click, reward and close; an SDK error fails the load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class AdNetworkAdaptersTest extends AdTestSupport {

    private static String placement(String section, String name, String vendor) {
        return "{\"" + section + "\": {\"" + name + "\": {\"waterfall\": [{\"vendorIds\": [" + vendor + "]}]}}}";
    }

    private static List<Object> loadRewarded(String placement) {
        final List<Object> results = new ArrayList<>();
        RewardedVideoManager.getInstance().createLoader(placement).loadAds(1, new RewardedVideoLoader.LoadListener() {
            public void onLoaded(RewardedVideoLoader loader, List<RewardedAd> ads) {
                results.addAll(ads);
            }

            public void onError(RewardedVideoLoader loader, AcbError error) {
                results.add(error);
            }
        });
        return results;
    }

    @Test
    public void kuaishouInterstitialShowsClicksAndCloses() throws Exception {
        appConfig("{\"interstitialAds\": {\"Inter\": {\"preload\": {\"count\": 1, \"trigger\": \"initiative\"}, \"waterfall\": [{\"vendorIds\": [{\"adType\": \"kuaishouinterstitial\", \"id\": [\"3001\"]}]}]}}}");
        InterstitialManager.getInstance().preload(1, "Inter");
        await(() -> InterstitialManager.getInstance().createController("Inter", "Inter").getPoolSize() > 0);
        AcbInterstitialAd ad = (AcbInterstitialAd) InterstitialManager.getInstance().fetch("Inter", 1).get(0);
        List<String> calls = record(ad);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.show(activity, "frontshow");
        View content = activity.findViewById(android.R.id.content);
        findText(content, "Kuaishou ad 3001").performClick();
        findText(content, "Close").performClick();
        assertEquals("[display, click, close]", calls.toString());
        assertNull(findText(content, "Kuaishou ad 3001"));
    }

    @Test
    public void kuaishouRewardedVideoRewardsBeforeClose() throws Exception {
        appConfig(placement("rewardedVideoAds", "Reward", "{\"adType\": \"kuaishourewardedvideo\", \"id\": [\"4001\"]}"));
        List<Object> loaded = loadRewarded("Reward");
        await(() -> !loaded.isEmpty());
        RewardedAd ad = (RewardedAd) loaded.get(0);
        List<String> calls = record(ad);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.show(activity, "lottery");
        View content = activity.findViewById(android.R.id.content);
        findText(content, "Kuaishou ad 4001").performClick();
        findText(content, "Close").performClick();
        assertEquals("[display, click, reward 1, close]", calls.toString());
    }

    @Test
    public void sdkErrorFailsTheLoad() throws Exception {
        appConfig(placement("rewardedVideoAds", "NoFill", "{\"adType\": \"kuaishourewardedvideo\", \"id\": [\"0\"]}"));
        List<Object> results = loadRewarded("NoFill");
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).toString(), results.get(0) instanceof AcbError);
    }

    @Test
    public void unusablePlacementIdsFailTheLoad() throws Exception {
        appConfig(placement("expressAds", "BadNative", "{\"adType\": \"kuaishounative\", \"id\": [\"abc\"]}"));
        final List<Object> results = new ArrayList<>();
        ExpressAdManager.getInstance().createLoader("BadNative").loadAds(1, new ExpressAdLoader.LoadListener() {
            public void onLoaded(ExpressAdLoader loader, List<ExpressAd> ads) {
                results.addAll(ads);
            }

            public void onError(ExpressAdLoader loader, AcbError error) {
                results.add(error);
            }
        });
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).toString(), results.get(0) instanceof AcbError);

        AdLoader gdt = AdLoader.create(HSApplication.getContext(), new AdConfig(new Gson().fromJson(
                "{\"adType\": \"gdtrewardedvideo\", \"id\": []}", Map.class), AdType.REWARDED_VIDEO, "NoIds"));
        final List<AcbError> errors = new ArrayList<>();
        gdt.setLoadListener((loader, ads, error) -> errors.add(error));
        gdt.load();
        await(() -> !errors.isEmpty());
        assertEquals(15, errors.get(0).getCode());
        gdt.release();

        for (String vendor : new String[]{"adcaffepandabanner", "adcaffepandainterstitial", "adcaffepandanative", "adcaffepandarewardedvideo"}) {
            AdLoader caffe = AdLoader.create(HSApplication.getContext(), new AdConfig(new Gson().fromJson(
                    "{\"adType\": \"" + vendor + "\", \"id\": []}", Map.class), AdType.EXPRESS, "NoIds"));
            final List<AcbError> bidErrors = new ArrayList<>();
            caffe.setEventListener(new AdEventListener() {
                public void onPriceReady(double price) {
                }

                public void onError(AcbError error) {
                    bidErrors.add(error);
                }
            });
            caffe.startBidding();
            await(() -> !bidErrors.isEmpty());
            assertEquals(vendor, 15, bidErrors.get(0).getCode());
        }
    }

    @Test
    public void gdtBannerShowsInItsViewAndReportsClicks() throws Exception {
        appConfig(placement("expressAds", "Banner", "{\"adType\": \"gdtbanner\", \"id\": [\"1001\"], \"adSize\": {\"width\": 320, \"height\": 50}}"));
        ExpressAd ad = loadExpress("Banner");
        List<String> calls = record(ad);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(ad.createView(activity));
        findText(activity.findViewById(android.R.id.content), "GDT ad 1001").performClick();
        assertEquals("[shown, click]", calls.toString());
    }

    @Test
    public void baiduBannerViewGoesIntoTheHostLayout() throws Exception {
        appConfig(placement("expressAds", "BaiduBanner", "{\"adType\": \"baiducnbanner\", \"id\": [\"6001\"], \"bannerType\": \"banner\"}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AcbSdk.getInstance().setCurrentActivity(activity);
        ExpressAd ad = loadExpress("BaiduBanner");
        List<String> calls = record(ad);
        activity.setContentView(ad.createView(activity));
        findText(activity.findViewById(android.R.id.content), "Baidu banner 6001").performClick();
        assertEquals("[shown, click]", calls.toString());
    }

    @Test
    public void kuaishouNativeFillsTheAppLayoutAndReportsClicks() throws Exception {
        appConfig(placement("expressAds", "Native", "{\"adType\": \"kuaishounative\", \"id\": [\"5001\"]}"));
        ExpressAd ad = loadExpress("Native");
        List<String> calls = record(ad);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = ((NativeExpressAd) ad).createView(activity, new ContainerView.Builder(R.layout.ad_layout)
                .setTitleViewId(R.id.title_text).setContentViewId(R.id.content_text).setImageViewId(R.id.image_view));
        activity.setContentView(view);
        assertNotNull(findText(view, "Kuaishou native ad 5001"));
        ((ViewGroup) view).getChildAt(0).performClick();
        assertEquals("[shown, click]", calls.toString());
    }

    private static ExpressAd loadExpress(String placement) throws Exception {
        final List<ExpressAd> loaded = new ArrayList<>();
        ExpressAdManager.getInstance().createLoader(placement).loadAds(1, new ExpressAdLoader.LoadListener() {
            public void onLoaded(ExpressAdLoader loader, List<ExpressAd> ads) {
                loaded.addAll(ads);
            }

            public void onError(ExpressAdLoader loader, AcbError error) {
            }
        });
        await(() -> !loaded.isEmpty());
        return loaded.get(0);
    }

    @Test
    public void gdtSplashShowsInTheContainer() throws Exception {
        appConfig("{\"adAdapter\": {\"gdtsplash\": {\"appid\": \"gdt-app\"}}, \"splashAds\": {\"Launch\": {\"adServerKey\": \"Launch\", \"waterfall\": [{\"timeout\": 5000, \"vendorIds\": ["
                + "{\"adType\": \"gdtsplash\", \"id\": [\"2001\"]}]}]}}}");
        server.setStrategy("Launch", 7, "[{\"vendorIds\": [{\"vendor\": \"gdt\", \"adformat\": 4, \"id\": [\"2001\"], \"ecpm\": 3}]}]",
                "[{\"vendorIds\": [{\"adType\": \"gdtsplash\", \"id\": [\"2001\"]}]}]");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        final List<String> calls = new ArrayList<>();
        SplashAds.show(activity, container, "Launch", "launch", recorder(calls));
        await(() -> calls.contains("shown"));
        findText(container, "GDT splash 2001").performClick();
        findText(container, "Close").performClick();
        assertEquals("[loaded, shown, clicked, dismissed]", calls.toString());
    }

    @Test
    public void adcaffeInterstitialBidExpiredUnusedIsNotLoaded() throws Exception {
        appConfig(null);
        CallbackRegistry.getInstance().putInterstitial("caffe-inter", new BidResponse(new Ad(), "0"));
        AdLoader caffe = AdLoader.create(HSApplication.getContext(), AdConfig.create("adcaffepandainterstitial", "CaffeInter", 1f, AdType.INTERSTITIAL, "caffe-inter"));
        final List<Object> results = new ArrayList<>();
        caffe.setEventListener(new AdEventListener() {
            public void onPriceReady(double price) {
                results.add(price);
            }

            public void onError(AcbError error) {
                results.add(error);
            }
        });
        caffe.setLoadListener((loader, ads, error) -> results.add(error == null ? ads : error.getCode()));
        caffe.startBidding();
        await(() -> !results.isEmpty());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        caffe.load();
        await(() -> results.size() > 1);
        assertEquals(1, results.get(1));
    }

    @Test
    public void adcaffeBannerBidsThroughTheCoreAndShows() throws Exception {
        appConfig("{\"expressAds\": {\"CaffeBanner\": {\"adServerKey\": \"CaffeBanner\", \"waterfall\": []}}}");
        server.setBid("CaffeBanner", 2.5);
        ExpressAd ad = loadExpress("CaffeBanner");
        List<String> calls = record(ad);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(ad.createView(activity));
        assertEquals("adcaffepandabanner", ad.getVendorConfig().getName());
        assertEquals(2.5f, ad.getEcpm(), 0);
        assertEquals("[shown]", calls.toString());
    }
}
