package com.ad.adcaffe.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.Model.AdRequest;
import com.ad.adcaffe.Model.AdServerStrategyResponse;
import com.ad.adcaffe.Model.ResponseImp;
import com.ad.adcaffe.adview.banner.BannerView;
import com.ad.adcaffe.adview.interstitial.InterstitialActivity;
import com.ad.adcaffe.adview.interstitial.InterstitialView;
import com.ad.adcaffe.adview.native_ad.AdCaffeNativeAd;
import com.ad.adcaffe.adview.native_ad.NativeAdManager;
import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoActivity;
import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoView;
import com.ad.adcaffe.adview.splash.SplashAd;
import com.ad.adcaffe.download.BuyerClickHandler;
import com.ad.adcaffe.network.AdPool;
import com.ad.adcaffe.network.TrackReporter;
import com.google.gson.Gson;

import net.vallara.ads.R;
import net.vallara.ads.adserver.AdRequestHelper;
import net.vallara.ads.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdCaffeAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Asks the ad server for a bid as StrategyFetcher does (/sapi) and hands the answered ad to
     * CallbackRegistry through AdRequestHelper, where the ad views take it.
     */
    private String bid(String placementId, int adformat) throws Exception {
        Gson gson = new Gson();
        server.setBid(placementId, 2.5);
        AdRequest request = new AdRequest();
        request.setId("r-" + placementId);
        request.addImp(placementId, 320, 50, adformat, 0, 0, 0, 0);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/sapi").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
        }
        AdServerStrategyResponse response = gson.fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8),
                AdServerStrategyResponse.class);
        ResponseImp imp = response.getAdResp().getImp().get(0);
        AdRequestHelper.requestAd(imp.getPlacementid(), imp.getAds().get(0), response.getAdResp().getId());
        return imp.getAds().get(0).clickurl;
    }

    private BidRequestListener bidListener() {
        return new BidRequestListener() {
            @Override
            public void onResponse(AdCaffeAd ad) {
                events.add("bid");
            }

            @Override
            public void onFail(Exception e) {
                events.add("no bid");
            }
        };
    }

    private Map<String, String> awaitTrack(String ev) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Map<String, String> track : server.getTracks()) {
                if (ev.equals(track.get("ev"))) {
                    return track;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + ev + " track in " + server.getTracks());
    }

    @Test
    public void bannerTakesItsBidOnceThenShowsAndOpensItsClick() throws Exception {
        String clickUrl = bid("banner-1", 1);
        BannerView banner = new BannerView(app);
        banner.requestBid("banner-1", bidListener());
        new BannerView(app).requestBid("banner-1", bidListener());
        assertEquals(2.5, banner.getPrice(), 0);
        banner.setBannerAdListener(new BannerView.BannerAdListener() {
            public void onLoaded(BannerView view) { events.add("loaded"); }
            public void onShow(BannerView view) { events.add("show"); }
            public void onClick(BannerView view) { events.add("click"); }
            public void onFail(Exception e) { events.add("fail"); }
            public void onNoAdAvailable(BannerView view) { events.add("no ad"); }
        });
        banner.preload();
        banner.showAd();
        WebView webView = (WebView) banner.getChildAt(0);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, clickUrl));

        assertEquals(List.of("bid", "no bid", "loaded", "show", "click"), events);
        assertEquals("banner-1", awaitTrack("imp").get("pid"));
        awaitTrack("click");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(clickUrl, opened.getDataString());

        banner.notifyLoss("gdt", "banner-1", 3.0, "");
        assertEquals("gdt", awaitTrack("loss").get("winner"));
    }

    @Test
    public void interstitialShowsInItsActivityUntilClosed() throws Exception {
        bid("inter-1", 2);
        InterstitialView interstitial = new InterstitialView(app);
        interstitial.requestBid("inter-1", bidListener());
        interstitial.setInterstitialAdListener(new InterstitialView.InterstitialAdListener() {
            public void onLoaded(InterstitialView ad) { events.add("loaded"); }
            public void onFail(Exception e) { events.add("fail"); }
            public void onNoAdAvailable(InterstitialView ad) { events.add("no ad"); }
            public void onDismiss(InterstitialView ad) { events.add("dismiss"); }
            public void onClick(InterstitialView ad) { events.add("click"); }
            public void onShow(InterstitialView ad) { events.add("show"); }
        });
        interstitial.preload();
        interstitial.showAd();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        activity.findViewById(R.id.interstitial_close_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(List.of("bid", "loaded", "show", "dismiss"), events);
        assertEquals("inter-1", awaitTrack("imp").get("pid"));
        assertTrue(!interstitial.isAdLoaded());
    }

    @Test
    public void nativeAdReportsShowAndClicksOnTheAppsViews() throws Exception {
        bid("native-1", 3);
        AdCaffeNativeAd nativeAd = new AdCaffeNativeAd(app);
        nativeAd.requestBid("native-1", bidListener());
        nativeAd.setListener(new NativeAdManager.NativeAdListener() {
            public void onAdLoaded(AdCaffeNativeAd ad) { events.add("loaded"); }
            public void onFail(Exception e) { events.add("fail"); }
            public void onNoAdAvailable() { events.add("no ad"); }
            public void onShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
        });
        nativeAd.preload();
        Button action = new Button(app);
        FrameLayout adView = new FrameLayout(app);
        adView.addView(action);
        nativeAd.registerViewForInteraction(adView, null, null, null, null, new ArrayList<View>(Collections.singletonList(action)));
        action.performClick();

        assertEquals("Ad bid-r-native-1", nativeAd.getAdTitle());
        assertEquals(List.of("bid", "loaded", "show", "click"), events);
        assertEquals("native-1", awaitTrack("imp").get("pid"));
        awaitTrack("click");
        assertEquals(nativeAd.getAd().clickurl, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void rewardedVideoRewardsFromItsMarkupAndCloses() throws Exception {
        bid("video-1", 5);
        RewardedVideoView video = new RewardedVideoView(app);
        video.requestBid("video-1", bidListener());
        video.setRewardedvideoAdListener(new RewardedVideoView.RewardedvideoAdListener() {
            public void onClick(RewardedVideoView ad) { events.add("click"); }
            public void onDismiss(RewardedVideoView ad) { events.add("dismiss"); }
            public void onFail(Exception e) { events.add("fail"); }
            public void onLoaded(RewardedVideoView ad) { events.add("loaded"); }
            public void onNoAdAvailable(RewardedVideoView ad) { events.add("no ad"); }
            public void onReward(RewardedVideoView ad) { events.add("reward"); }
            public void onShow(RewardedVideoView ad) { events.add("show"); }
        });
        video.preload();
        video.show();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RewardedVideoActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(RewardedVideoActivity.class, intent).setup().get();
        video.onPlayEnd();
        video.onReward();
        video.getCloseButton().performClick();

        assertTrue(activity.isFinishing());
        assertEquals(List.of("bid", "loaded", "show", "reward", "dismiss"), events);
        assertEquals("video-1", awaitTrack("imp").get("pid"));
        awaitTrack("end");
        awaitTrack("reward");
    }

    @Test
    public void splashShowsInTheContainerUntilItsTimerEnds() throws Exception {
        bid("splash-1", 4);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout container = new FrameLayout(activity);
        final SplashAd splash = new SplashAd(activity);
        splash.setSplashAdListener(new SplashAd.SplashAdListener() {
            public void onClick(SplashAd ad) { events.add("click"); }
            public void onDismiss(SplashAd ad) { events.add("dismiss"); }
            public void onFail(Exception e) { events.add("fail"); }
            public void onLoaded(SplashAd ad) { events.add("loaded"); ad.showAd(container); }
            public void onNoAdAvailable(SplashAd ad) { events.add("no ad"); }
            public void onShow(SplashAd ad) { events.add("show"); }
            public void onTimerFinish(SplashAd ad) { events.add("timer"); }
        });
        splash.requestBid("splash-1", new BidRequestListener() {
            public void onResponse(AdCaffeAd ad) { splash.preload(); }
            public void onFail(Exception e) { events.add("no bid"); }
        });
        assertSame(splash, container.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.SHOW_MILLIS + 100));

        assertEquals(List.of("loaded", "show", "timer"), events);
        assertEquals("splash-1", awaitTrack("imp").get("pid"));
    }

    @Test
    public void redirectedClickOpensWhereItsRedirectsHaveLed() {
        Ad ad = new Ad();
        ad.buyertype = 3;
        ad.clickurl = server.getBaseUrl() + "/landing?adid=r1";
        new BuyerClickHandler(app, new TrackReporter(app)).handleClick(ad, new BuyerClickHandler.BuyerClickListener() {
            public void onBuyerTypeThreeClick() { events.add("redirecting"); }
        });
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertEquals(List.of("redirecting"), events);
        assertEquals(ad.clickurl, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void adPoolHandsOutAdsFirstInFirstOut() {
        AdPool pool = AdPool.getInstance(app);
        Ad first = new Ad();
        Ad second = new Ad();
        pool.addInterstitialAd(first);
        pool.addInterstitialAd(second);

        assertEquals(2, pool.getInterstitialCount());
        assertSame(first, pool.pollInterstitialAd());
        assertSame(second, pool.pollInterstitialAd());
        assertNull(pool.pollInterstitialAd());
    }
}
