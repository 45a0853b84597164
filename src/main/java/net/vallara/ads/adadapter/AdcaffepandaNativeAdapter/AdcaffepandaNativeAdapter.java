/*
 * Connects Adcaffe native ads to the core's real-time bidding loader. startBidding creates an
 * AdCaffeNativeAd on the main handler and bids on the first placement id. The bid response stores
 * the ad, reports its price and schedules an expiry release. onLoad then checks the requirements,
 * records the price and preloads the same ad. A successful load is wrapped in NativeAdWrapper with
 * that price as eCPM. The fields nativeAd, price and preloadStarted are shared by these steps, so
 * bidding must come before loading. releaseAd reports a loss only if preload never started.
 */
package net.vallara.ads.adadapter.AdcaffepandaNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.native_ad.AdCaffeNativeAd;
import com.ad.adcaffe.adview.native_ad.NativeAdAdapter;
import com.ad.adcaffe.adview.native_ad.NativeAdManager;

import java.util.ArrayList;

import net.vallara.ads.adadapter.AdcaffeInitializer;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class AdcaffepandaNativeAdapter extends AdLoader {

    public AdcaffepandaNativeAdapter(final Context context, final AdConfig adPlacementConfig) {
        super(context, adPlacementConfig);
    }

    /**
     * eCPM of the won bid, captured just before preload and passed to the wrapper as a float.
     */
    private double price;

    /**
     * Set by startBidding, replaced by the bid response object and cleared by releaseAd; onLoad
     * fails with code 1 while it is null.
     */
    private AdCaffeNativeAd nativeAd;

    /**
     * Set as preload begins and never reset here, so afterwards releaseAd leaves the ad alone.
     */
    private boolean preloadStarted = false;

    /**
     * Returns false below API level 15 (ICE_CREAM_SANDWICH_MR1) and true otherwise; the context is
     * not read.
     */
    public static boolean initSDK(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Logger.debug("AdcaffepandaNativeAdapter","create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    public static void initializeSDK(final Application context, final Runnable onInitialized) {
        // Shares the same initializer and main-thread handler as the interstitial adapter.
        AdcaffeInitializer.initialize(context, onInitialized, ThreadManager.getInstance().getMainHandler());
    }

    protected boolean isSdkAvailable() {
        return AdcaffeInitializer.isInitialized();
    }

    @Override
    public void configureCache() {
        vendorConfig.setCacheParams(1800, 100, 5);
    }

    @Override
    public void release() {
        // The base release runs first; dropping the ad is posted to the main handler, where
        // bidding and preload also run.
        super.release();
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                releaseAd();
            }
        });
    }

    private BidRequestListener bidListener = new BidRequestListener() {
        @Override
        public void onFail(Exception e) {
            // Bid errors become code 90 carrying the exception message.
            notifyBidFailed(AcbErrors.create(90, e.getMessage()));
        }

        @Override
        public void onResponse(final AdCaffeAd ad) {
            // The response is handled on the main handler, in order with startBidding, preload and
            // releaseAd.
            ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    nativeAd = (AdCaffeNativeAd) ad;
                    // This is the price the core uses to rank the bid; onLoad reads it again
                    // before preload.
                    notifyPriceReady(nativeAd.getPrice());

                    // Report the loss and drop the bid if it is still unused when it expires.
                    ThreadManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With the default of 30 * 60 * 1000 = 1,800,000 ms this runs 30
                            // minutes after the response and does nothing if preload has begun.
                            releaseAd();
                        }
                    }, AdConfigHelper.getInt(30 * 60 * 1000, new String[]{}));
                }
            });
        }
    };

    @Override
    public void startBidding() {
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // With no placement ids bidding fails with code 15; otherwise only the first id is
                // used.
                if (vendorConfig.getPlacementIds().length <= 0) {
                    notifyBidFailed(AcbErrors.create(15));
                    return;
                }
                nativeAd = new AdCaffeNativeAd(context);
                // The adapter is set before the bid request so that it applies to the ad being bid
                // on.
                nativeAd.setAdapter(new NativeAdAdapter(50,50,380,200));
                nativeAd.requestBid(vendorConfig.getPlacementIds()[0], bidListener);
            }
        });
    }

    @Override
    protected void onLoad() {
        // The checks run on the caller's thread in this order: bid present (code 1), placement id
        // present (code 15), then device requirements (code 14).
        if (nativeAd == null) {
            Logger.error("Adcaffepanda native adapter should bid before loading");
            this.notifyLoadFailed(AcbErrors.create(1, "Adcaffepanda native adapter should bid before loading"));
            return;
        }
        if (vendorConfig.getPlacementIds().length <= 0) {
            Logger.error("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            this.notifyLoadFailed(AcbErrors.create(15));
            return;
        }
        if (!AdValidator.isValid(context, this.vendorConfig.getRequirements())) {
            this.notifyLoadFailed(AcbErrors.create(14));
            return;
        }
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Marked first, on the main handler, so a pending expiry or release() no
                    // longer reports a loss for an ad that is loading.
                    preloadStarted = true;
                    notifyLoadStarted();

                    price = nativeAd.getPrice();
                    // The listener must be set before preload so that the load result reaches this
                    // adapter.
                    nativeAd.setListener(adListener);
                    nativeAd.preload();
                } catch (Throwable throwable) {
                    // Any throwable from the SDK becomes load error 9 with the stack trace as its
                    // message.
                    notifyLoadFailed(AcbErrors.create(9, "Unexpected exception " + Log.getStackTraceString(throwable)));
                }
            }
        });
    }

    /**
     * Only load outcomes are handled here. Show and click stay empty because NativeAdWrapper sets
     * its own listener on the ad after a successful load.
     */
    private NativeAdManager.NativeAdListener adListener = new NativeAdManager.NativeAdListener() {
        @Override
        public void onAdLoaded(final AdCaffeNativeAd ad) {
            ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.debug("AdcaffepandaNativeAdapter",  "" + String.valueOf(ad));
                    }

                    // A null ad in a success callback becomes load failure code 20.
                    if (ad == null) {
                        Logger.debug("AdcaffepandaNativeAdapter","onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AcbErrors.create(20));
                        return;
                    }
                    Logger.debug("AdcaffepandaNativeAdapter","onAdLoaded(), Load Success, Facebook!");
                    // The wrapper's constructor replaces this listener, so impressions and clicks
                    // go to the wrapper.
                    NativeAdWrapper nativeAdWrapper = new NativeAdWrapper(vendorConfig, ad);
                    nativeAdWrapper.setEcpm((float) price);
                    Logger.info("Single:[RealtimeBiddingPrice]=" + price);

                    // Each load delivers a list holding exactly one ad.
                    ArrayList adList = new ArrayList<>();
                    adList.add(nativeAdWrapper);
                    notifyAdsLoaded(adList);
                }
            });
        }

        @Override
        public void onFail(Exception error) {
            Logger.debug("AdcaffepandaNativeAdapter","onLoadFailed");
            notifyLoadFailed(AcbErrors.create("Facebook Interstitial", error.getMessage()));
        }

        @Override
        public void onNoAdAvailable() {
            notifyLoadFailed(AcbErrors.create("AdcaffepandaNative", "no onNoAdAvailable"));
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onAdClick() {

        }
    };


    private void releaseAd() {
        // Only reports the loss and drops the reference; the ad object itself is not released
        // here. Nulling the field makes a repeat call do nothing.
        if (nativeAd != null && !preloadStarted) {
            // The core holds no auction the bid lost: no winner, price or placement to report.
            nativeAd.notifyLoss("", "", 0, "");

            nativeAd = null;
        }
    }

}
