/*
 * Bids for and then loads one AdCaffe ad for the first configured placement, choosing banner or
 * native form from what CallbackRegistry reports for that placement. startBidding must run before
 * onLoad: the bid response stores the ad object and reports its price, and onLoad only preloads
 * that stored object. The loaded result is wrapped as a BannerViewAdapter or NativeAdWrapper, with
 * the bid price as its ECPM. Most steps are posted to the ThreadManager handler, which serialises
 * access to the shared fields isBanner, loadRequested, nativeAd, bannerView and bidPrice. A bid
 * that is never loaded is reported as lost and dropped, either after a timed delay or on release.
 */
package net.vallara.ads.adadapter.AdcaffepandaBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.banner.BannerView;
import com.ad.adcaffe.adview.native_ad.AdCaffeNativeAd;
import com.ad.adcaffe.adview.native_ad.NativeAdAdapter;
import com.ad.adcaffe.adview.native_ad.NativeAdManager;
import com.ad.adcaffe.network.CallbackRegistry;

import java.util.ArrayList;

import net.vallara.ads.adadapter.AdcaffeInitializer;
import net.vallara.ads.adadapter.AdcaffepandaNativeAdapter.NativeAdWrapper;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.common.utils.Logger;

public class AdcaffepandaBannerAdapter extends AdLoader {

    /**
     * Set in startBidding before each bid and read by the response, load and release steps;
     * because it defaults to true, an onLoad that comes before any bid takes the banner path and
     * fails its null check.
     */
    private boolean isBanner = true;

    /**
     * Becomes true once a load is posted and is never reset; from then on releaseAd keeps the ad
     * instead of reporting a loss, so neither the countdown nor release() throws away an ad that
     * is loading.
     */
    private boolean loadRequested = false;

    private AdCaffeNativeAd nativeAd;
    private BannerView bannerView;

    /**
     * Receives the bid result for both forms; the response is moved onto the handler thread so the
     * field writes and the timer line up with the other handler-posted steps.
     */
    private BidRequestListener bidListener = new BidRequestListener() {
        @Override
        public void onResponse(AdCaffeAd ad) {
            ThreadManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(isBanner) {
                        // The cast relies on isBanner still matching the form that was bid; it was
                        // set on the handler thread just before the bid request.
                        bannerView = (BannerView) ad;
                        notifyPriceReady(bannerView.getPrice());
                    }
                    else {
                        nativeAd = (AdCaffeNativeAd) ad;
                        notifyPriceReady(nativeAd.getPrice());
                    }

                    // start a release ad countdown
                    ThreadManager.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after the delay from AdConfigHelper.getInt, whose default of
                            // 1000 * 30 * 60 = 1,800,000 ms is 30 minutes; unless onLoad has
                            // posted its load by then, the bid is reported lost and dropped.
                            releaseAd();
                        }
                    }, AdConfigHelper.getInt(1000 * 30 * 60, new String[]{}));
                }

            });

        }

        @Override
        public void onFail(Exception e) {
            // Called directly on the SDK's callback thread rather than posted; the exception
            // message becomes the error text.
            notifyBidFailed(AcbErrors.create(90, e.getMessage()));
        }

    };

    public AdcaffepandaBannerAdapter(Context context, AdConfig plaConfig) {
        super(context, plaConfig);
    }

    /**
     * Returns false only below API 15 (ICE_CREAM_SANDWICH_MR1); it performs no initialisation,
     * which initializeSDK delegates to AdcaffeInitializer.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Logger.log("AdcaffepandaNativeAdapter", "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }

        return true;
    }

    protected boolean isSdkInitialized() {
        return AdcaffeInitializer.isInitialized();
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        AdcaffeInitializer.initialize(application, runnable, ThreadManager.getInstance().getHandler());
    }

    @Override
    public void configureCache() {
        // Fixed cache parameters, not read from the placement configuration.
        vendorConfig.setCacheParams(30 * 60, 100, 5);
    }

    @Override
    public void onLoad() {
        // Follows the form chosen in startBidding; each load method first checks that the bid
        // stored an ad.
        if (isBanner)
            loadBanner();
        else
            loadNative();
    }

    @Override
    public void release() {
        super.release();

        // Posted so releaseAd runs on the handler thread alongside the bid and load steps; it
        // keeps the ad if a load was already requested.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                releaseAd();
            }
        });

    }

    @Override
    public void startBidding() {

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                // Checked on the handler thread, so a missing placement fails the bid
                // asynchronously; only the first placement id is ever used.
                if (vendorConfig.getPlacementIds().length <= 0) {
                    notifyBidFailed(AcbErrors.create(15));
                    return;
                }
                String placementID = vendorConfig.getPlacementIds()[0];

                // hasBanner is checked first, so when both checks would pass the banner path wins;
                // when neither passes, the bid fails with an empty message and no request is sent.
                if(CallbackRegistry.getInstance().hasBanner(placementID)) {
                    isBanner = true;
                    bidBanner();
                } else if(CallbackRegistry.getInstance().hasNative(placementID)) {
                    isBanner = false;
                    bidNative();
                } else {
                    notifyBidFailed(AcbErrors.create(90, ""));
                }
            }
        });

    }

    /**
     * Called from the bid timer and from release(); both run on the handler, and the null check in
     * each branch turns a second call into a no-op.
     */
    private void releaseAd() {
        if(isBanner)
            releaseBannerAd();
        else
            releaseNativeAd();
    }

    private void releaseNativeAd() {
        if (null != nativeAd && !loadRequested) {
            // The core holds no auction the bid lost: no winner, price or placement to report.
            nativeAd.notifyLoss("", "", 0, "");

            nativeAd = null;
        }
    }

    private void releaseBannerAd() {
        if (null != bannerView && !loadRequested) {
            // The core holds no auction the bid lost: no winner, price or placement to report.
            bannerView.notifyLoss("", "", 0, "");

            bannerView = null;
        }
    }

    private void bidNative() {
        String placementID = vendorConfig.getPlacementIds()[0];

        // A new object is built for every bid and replaces the field; the bid listener later
        // stores the responded ad back into the same field.
        nativeAd = new AdCaffeNativeAd(context);
        nativeAd.setAdapter(new NativeAdAdapter(50, 50, 380, 200));
        nativeAd.requestBid(placementID, bidListener);
    }

    private void bidBanner() {
        String placementID = vendorConfig.getPlacementIds()[0];
        
        bannerView = new BannerView(context);
        bannerView.requestBid(placementID, bidListener);
    }

    private void loadNative() {
        // The guards run in this order, and each ends in notifyLoadFailed without posting
        // anything: no stored bid, then no placement id, then failing AdValidator requirements.
        if (null == nativeAd) {
            Logger.error("Adcaffepanda native adapter should bid before loading");
            notifyLoadFailed(AcbErrors.create(1, "Adcaffepanda native adapter should bid before loading"));
            return;
        }

        if (vendorConfig.getPlacementIds().length <= 0) {
            Logger.error("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }

        if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set first, before anything can throw, so the pending release countdown no
                    // longer discards this ad even if preload fails.
                    loadRequested = true;

                    notifyLoadStarted();

                    // Captured here for nativeAdListener, which uses it as the wrapper's ECPM.
                    bidPrice = nativeAd.getPrice();
                    // The listener is attached before preload so that the load callback reaches
                    // nativeAdListener.
                    nativeAd.setListener(nativeAdListener);
                    nativeAd.preload();
                } catch (Throwable throwable) {
                    // Any throwable becomes a load failure that carries the full stack trace as
                    // text.
                    notifyLoadFailed(AcbErrors.create(9, "Unexpected exception " + Log.getStackTraceString(throwable)));
                }
            }
        });
    }

    private void loadBanner() {
        // Same guard order as loadNative, applied to bannerView.
        if (null == bannerView) {
            Logger.error("Adcaffepanda banner adapter should bid before loading");
            notifyLoadFailed(AcbErrors.create(1, "Adcaffepanda banner adapter should bid before loading"));
            return;
        }

        if (vendorConfig.getPlacementIds().length <= 0) {
            Logger.error("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }

        if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {
            notifyLoadFailed(AcbErrors.create(14));
            return;
        }

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadRequested = true;

                    notifyLoadStarted();

                    // Same steps as loadNative; the result arrives at bannerAdListener.
                    bidPrice = bannerView.getPrice();
                    bannerView.setBannerAdListener(bannerAdListener);
                    bannerView.preload();
                } catch (Throwable throwable) {
                    notifyLoadFailed(AcbErrors.create(9, "Unexpected exception " + Log.getStackTraceString(throwable)));
                }
            }
        });
    }

    /**
     * Written by the load step and read when the ad loads; it is narrowed to float for setEcpm, so
     * 1.25 becomes 1.25f.
     */
    private double bidPrice;

    private NativeAdManager.NativeAdListener nativeAdListener = new NativeAdManager.NativeAdListener() {
        @Override
        public void onAdLoaded(final AdCaffeNativeAd ad) {
            // Posted so the wrapper is built on the handler thread, after the load step that set
            // bidPrice.
            ThreadManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.log("AdcaffepandaNativeAdapter", "" + String.valueOf(ad));
                    }

                    if (null == ad) {
                        Logger.log("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AcbErrors.create(20));
                        return;
                    }

                    Logger.log("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, Facebook!");
                    // Renames the vendor on the shared vendorConfig before it is passed to the
                    // wrapper.
                    vendorConfig.setVendorName("adcaffepandanative");
                    NativeAdWrapper nativeAdWrapper = new NativeAdWrapper(vendorConfig, ad);
                    nativeAdWrapper.setEcpm((float) bidPrice);
                    Logger.debug("Single:[RealtimeBiddingPrice]=" + bidPrice);
                    // notifyAdsLoaded takes a list, so the single ad goes into a one-element list.
                    ArrayList nativeAdWrappers = new ArrayList<>();
                    nativeAdWrappers.add(nativeAdWrapper);

                    notifyAdsLoaded(nativeAdWrappers);
                }
            });
        }

        // This load-stage listener reports no shows or clicks.
        @Override
        public void onShow() {

        }

        @Override
        public void onAdClick() {

        }

        @Override
        public void onFail(Exception e) {
            Logger.log("AdcaffepandaNativeAdapter", "onLoadFailed");
            // Unlike onAdLoaded, failures are reported directly on the SDK's callback thread.
            notifyLoadFailed(AcbErrors.create("Facebook Interstitial", e.getMessage()));
        }

        @Override
        public void onNoAdAvailable() {
            notifyLoadFailed(AcbErrors.create("AdcaffepandaNative", "no onNoAdAvailable"));
        }
    };

    /**
     * Load-stage listener for banners; BannerViewAdapter.createView later replaces it on the same
     * view with one that reports shows and clicks.
     */
    private BannerView.BannerAdListener bannerAdListener = new BannerView.BannerAdListener() {
        @Override
        public void onLoaded(final BannerView view) {
            ThreadManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.log("AdcaffepandaNativeAdapter", "" + String.valueOf(view));
                    }

                    if (null == view) {
                        Logger.log("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AcbErrors.create(20));
                        return;
                    }

                    Logger.log("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, Facebook!");
                    // Wraps the view itself; unlike the native path, the vendor name on
                    // vendorConfig is left unchanged.
                    BannerViewAdapter bannerViewAdapter = new BannerViewAdapter(vendorConfig, view);
                    bannerViewAdapter.setEcpm((float) bidPrice);
                    Logger.debug("Single:[RealtimeBiddingPrice]=" + bidPrice);
                    ArrayList nativeAdWrappers = new ArrayList<>();
                    nativeAdWrappers.add(bannerViewAdapter);

                    notifyAdsLoaded(nativeAdWrappers);
                }
            });

        }

        // Empty because shows and clicks are reported by BannerViewAdapter's own listener once it
        // is attached.
        @Override
        public void onShow(BannerView view) {

        }

        @Override
        public void onClick(BannerView view) {

        }

        @Override
        public void onFail(Exception e) {
            Logger.log("AdcaffepandaNativeAdapter", "onLoadFailed");
            notifyLoadFailed(AcbErrors.create("Facebook Interstitial", e.getMessage()));
        }

        @Override
        public void onNoAdAvailable(BannerView view) {
            notifyLoadFailed(AcbErrors.create("AdcaffepandaBanner", "no onNoAdAvailable"));
        }
    };

}
