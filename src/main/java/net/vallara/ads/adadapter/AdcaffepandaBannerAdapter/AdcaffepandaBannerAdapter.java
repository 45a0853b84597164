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
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AdError2;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.common.utils.Logger;

public class AdcaffepandaBannerAdapter extends AcbInterstitialAdapter {

    private boolean isBanner = true;

    private boolean loadRequested = false;

    private AdCaffeNativeAd nativeAd;
    private BannerView bannerView;

    private BidRequestListener bidListener = new BidRequestListener() {
        @Override
        public void onResponse(AdCaffeAd ad) {
            ThreadManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(isBanner) {
                        bannerView = (BannerView) ad;
                        onBidSucceeded(bannerView.getPrice());
                    }
                    else {
                        nativeAd = (AdCaffeNativeAd) ad;
                        onBidSucceeded(nativeAd.getPrice());
                    }

                    try{
                        if (bidCallback != null) {
                            bidCallback.onBidFinished();
                            bidCallback = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // start a release ad countdown
                    ThreadManager.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            releaseAd();
                        }
                    }, AdConfigHelper.getInt(1000 * 30 * 60, new String[]{}));
                }

            });

        }

        @Override
        public void onFail(Exception e) {
            onBidFailed(AdError2.create(90, e.getMessage()));
        }

    };

    public AdcaffepandaBannerAdapter(Context context, AdConfig plaConfig) {
        super(context, plaConfig);
    }

    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Logger.log("AdcaffepandaNativeAdapter", "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }

        return true;
    }

    @Override
    protected boolean isSdkInitialized() {
        return AdcaffeInitializer.isInitialized();
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        AdcaffeInitializer.initialize(application, runnable, ThreadManager.getInstance().getHandler());
    }

    @Override
    public void setupBidding() {
        adConfig.setBiddingParams(30 * 60, 100, 5);
    }

    @Override
    public void onLoad() {
        if (isBanner)
            loadBanner();
        else
            loadNative();
    }

    @Override
    public void onRelease() {
        super.onRelease();

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                releaseAd();
            }
        });

    }

    @Override
    protected void startBidding() {

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                String placementID = adConfig.getPlacementIds()[0];

                if(CallbackRegistry.getInstance().hasBanner(placementID)) {
                    isBanner = true;
                    bidBanner();
                } else if(CallbackRegistry.getInstance().hasNative(placementID)) {
                    isBanner = false;
                    bidNative();
                } else {
                    onBidFailed(AdError2.create(90, ""));
                }
            }
        });

    }

    private void releaseAd() {
        if(isBanner)
            releaseBannerAd();
        else
            releaseNativeAd();
    }

    private void releaseNativeAd() {
        if (null != nativeAd && !loadRequested) {
            if (null != winnerConfig) {
                Logger.log("AdcaffepandaNativeAdapter", "placement name = " + winnerConfig.getPlacementName() + " placement id  = " + winnerConfig.getPlacementIds()[0] + "" + winnerConfig.getEcpm());
                nativeAd.notifyLoss(getVendorConfig().getName(), winnerConfig.getPlacementIds()[0], winnerConfig.getEcpm(), "");
            } else {
                nativeAd.notifyLoss(getVendorConfig().getName(), "", 0, "");
            }

            nativeAd = null;
        }
    }

    private void releaseBannerAd() {
        if (null != bannerView && !loadRequested) {
            if (null != winnerConfig) {
                Logger.log("AdcaffepandaNativeAdapter", "placement name = " + winnerConfig.getPlacementName() + " placement id  = " + winnerConfig.getPlacementIds()[0] + "" + winnerConfig.getEcpm());
                bannerView.notifyLoss(getVendorConfig().getName(), winnerConfig.getPlacementIds()[0], winnerConfig.getEcpm(), "");
            } else {
                bannerView.notifyLoss(getVendorConfig().getName(), "", 0, "");
            }

            bannerView = null;
        }
    }

    private void bidNative() {
        String placementID = adConfig.getPlacementIds()[0];

        nativeAd = new AdCaffeNativeAd(context);
        nativeAd.setAdapter(new NativeAdAdapter(50, 50, 380, 200));
        nativeAd.requestBid(placementID, bidListener);
    }

    private void bidBanner() {
        String placementID = adConfig.getPlacementIds()[0];
        
        bannerView = new BannerView(context);
        bannerView.requestBid(placementID, bidListener);
    }

    private void loadNative() {
        if (null == nativeAd) {
            Logger.error("Adcaffepanda native adapter should bid before loading");
            onLoadFailed(AdError2.create(1, "Adcaffepanda native adapter should bid before loading"));
            return;
        }

        if (adConfig.getPlacementIds().length <= 0) {
            Logger.error("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            onLoadFailed(AdError2.create(15));
            return;
        }

        if (!AdValidator.isValid(context, adConfig.getRequirements())) {
            onLoadFailed(AdError2.create(14));
            return;
        }

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadRequested = true;

                    onLoadStarted();

                    bidPrice = nativeAd.getPrice();
                    nativeAd.setListener(nativeAdListener);
                    nativeAd.preload();
                } catch (Throwable throwable) {
                    onLoadFailed(AdError2.create(9, "Unexpected exception " + Log.getStackTraceString(throwable)));
                }
            }
        });
    }

    private void loadBanner() {
        if (null == bannerView) {
            Logger.error("Adcaffepanda banner adapter should bid before loading");
            onLoadFailed(AdError2.create(1, "Adcaffepanda banner adapter should bid before loading"));
            return;
        }

        if (adConfig.getPlacementIds().length <= 0) {
            Logger.error("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            onLoadFailed(AdError2.create(15));
            return;
        }

        if (!AdValidator.isValid(context, adConfig.getRequirements())) {
            onLoadFailed(AdError2.create(14));
            return;
        }

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadRequested = true;

                    onLoadStarted();

                    bidPrice = bannerView.getPrice();
                    bannerView.setBannerAdListener(bannerAdListener);
                    bannerView.preload();
                } catch (Throwable throwable) {
                    onLoadFailed(AdError2.create(9, "Unexpected exception " + Log.getStackTraceString(throwable)));
                }
            }
        });
    }

    private double bidPrice;

    private NativeAdManager.NativeAdListener nativeAdListener = new NativeAdManager.NativeAdListener() {
        @Override
        public void onAdLoaded(final AdCaffeNativeAd ad) {
            ThreadManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.log("AdcaffepandaNativeAdapter", "" + String.valueOf(ad));
                    }

                    if (null == ad) {
                        Logger.log("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        onLoadFailed(AdError2.create(20));
                        return;
                    }

                    Logger.log("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, Facebook!");
                    adConfig.setVendorName("adcaffepandanative");
                    NativeAdWrapper nativeAdWrapper = new NativeAdWrapper(adConfig, ad);
                    nativeAdWrapper.setEcpm((float) bidPrice);
                    nativeAdWrapper.setRealtimeBiddingPrice((float) bidPrice);
                    Logger.debug("Single:[RealtimeBiddingPrice]=" + bidPrice);
                    ArrayList nativeAdWrappers = new ArrayList<>();
                    nativeAdWrappers.add(nativeAdWrapper);

                    onLoadSucceeded(nativeAdWrappers);
                }
            });
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onAdClick() {

        }

        @Override
        public void onFail(Exception e) {
            Logger.log("AdcaffepandaNativeAdapter", "onLoadFailed");
            onLoadFailed(AdError2.create("Facebook Interstitial", e.getMessage()));
        }

        @Override
        public void onNoAdAvailable() {

        }
    };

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
                        onLoadFailed(AdError2.create(20));
                        return;
                    }

                    Logger.log("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, Facebook!");
                    BannerViewAdapter bannerViewAdapter = new BannerViewAdapter(adConfig, view);
                    bannerViewAdapter.setEcpm((float) bidPrice);
                    bannerViewAdapter.setRealtimeBiddingPrice((float) bidPrice);
                    Logger.debug("Single:[RealtimeBiddingPrice]=" + bidPrice);
                    ArrayList nativeAdWrappers = new ArrayList<>();
                    nativeAdWrappers.add(bannerViewAdapter);

                    onLoadSucceeded(nativeAdWrappers);
                }
            });

        }

        @Override
        public void onShow(BannerView view) {

        }

        @Override
        public void onClick(BannerView view) {

        }

        @Override
        public void onFail(Exception e) {
            Logger.log("AdcaffepandaNativeAdapter", "onLoadFailed");
            onLoadFailed(AdError2.create("Facebook Interstitial", e.getMessage()));
        }

        @Override
        public void onNoAdAvailable(BannerView view) {

        }
    };

}
