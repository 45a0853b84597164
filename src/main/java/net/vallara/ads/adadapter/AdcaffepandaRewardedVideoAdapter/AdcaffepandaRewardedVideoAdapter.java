/*
 * Loads Adcaffe rewarded videos for the core AdLoader through a bid-then-load flow. startBidding
 * creates a RewardedVideoView on the main thread and requests a bid for the first placement. The
 * bid listener stores the returned view, reports its price and schedules a loss report. onLoad
 * needs that stored view; it records the price, marks the load as requested and preloads, and
 * adListener then wraps the loaded view in an AdcaffepandaRewardedVideoAd that carries the bid
 * price as its eCPM. The shared loadRequested flag decides whether release or the delayed task
 * reports the bid as lost and resets the view.
 */
package net.vallara.ads.adadapter.AdcaffepandaRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoView;

import java.util.ArrayList;

import net.vallara.ads.adadapter.AdcaffeInitializer;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class AdcaffepandaRewardedVideoAdapter extends AdLoader {

    private RewardedVideoView rewardedVideoView;
    private AdcaffepandaRewardedVideoAd rewardedVideoAd;
    private double bidPrice;
    private boolean loadRequested = false;

    public AdcaffepandaRewardedVideoAdapter(Context context , AdConfig vendorConfig)
    {
        super(context, vendorConfig);
    }

    /**
     * Returns true on API 15 and above and false below; it does no SDK setup, which initializeSDK
     * does.
     */
    public static boolean initSDK(Context context)
    {
        // Adcaffe requires API level 15 or higher
        if (Build.VERSION.SDK_INT < 15) {
            Logger.debug("AdcaffepandaNativeAdapter", "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    /**
     * Delegates to AdcaffeInitializer with the main-thread handler and passes finish through to
     * it.
     */
    public static void initializeSDK(Application application, Runnable finish)
    {
        AdcaffeInitializer.initialize(application, finish, ThreadManager.getInstance().getMainHandler());
    }


    protected boolean isSdkInitialized() {
        return AdcaffeInitializer.isInitialized();
    }

    @Override
    public void configureCache() {
        vendorConfig.setCacheParams(1800, 100, 5);
    }

    @Override
    public void onLoad() {

        // startBidding must have produced a view first, so calling onLoad before a bid fails at
        // once with error 1.
        if (rewardedVideoView == null)
        {
            Logger.error("Adcaffepanda interstitial adapter should bid before loading");
            notifyLoadFailed(AcbErrors.create(1, "Adcaffepanda interstitial adapter should bid before loading"));
            return;
        }

        if (vendorConfig.getPlacementIds().length <= 0)
        {
            Logger.error("Adcaffe RewardedVideo Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
            return;
        }

        // Requirements are checked against the context before any SDK call, and failing them ends
        // the load with error 14.
        if (!AdValidator.isValid(context, vendorConfig.getRequirements())) {

            notifyLoadFailed(AcbErrors.create(14));

            return;
        }

        // SDK calls run on the main thread. The view is checked again inside the task because bid
        // responses assign it from another handler.
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rewardedVideoView == null)
                    {
                        notifyLoadFailed(AcbErrors.create(91, "adcaffe must bidding"));
                        return;
                    }

                    // Set before preload so that release and the delayed loss task leave a view
                    // that is being loaded alone.
                    loadRequested = true;
                    notifyLoadStarted();
                    // The price is read now and kept in bidPrice because the ad object built in
                    // onLoaded takes it as its eCPM.
                    bidPrice = rewardedVideoView.getPrice();
                    // Attaches adListener so that load success and failure come back to this
                    // loader.
                    rewardedVideoView.setRewardedvideoAdListener(adListener);
                    rewardedVideoView.preload();
                }
                catch (Throwable e) {
                    notifyLoadFailed(AcbErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // The loss report runs on the main thread after the base release. It does nothing if no
        // view exists or a load was already requested.
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
               showAd();
            }
        });

    }

    // Reports the auction result to Adcaffe and releases the bid view if it was never loaded
    private void showAd()
    {
        // A loaded view belongs to the ad object, so only a bid that never reached onLoad is
        // reported as lost.
        if (rewardedVideoView == null || loadRequested)
        {
            return;
        }

        // The core holds no auction the bid lost: no winner, price or placement to report.
        rewardedVideoView.notifyLoss("", "", 0.0, "");
        // reset frees the bid view in the SDK, but the field still points at it.
        rewardedVideoView.reset();
    }

    @Override
    public void startBidding() {
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (vendorConfig.getPlacementIds().length <= 0) {
                    notifyBidFailed(AcbErrors.create(15));
                    return;
                }
                // A fresh view is made for each bid, and the bid listener later replaces this
                // reference with the view the SDK returns.
                rewardedVideoView = new RewardedVideoView(context);
                rewardedVideoView.requestBid(vendorConfig.getPlacementIds()[0], bidListener);
            }
        });
    }

    /**
     * Bid failures are reported with error 90 and the exception message.
     */
    private BidRequestListener bidListener = new BidRequestListener() {
        @Override
        public void onFail(Exception e) {
            notifyBidFailed(AcbErrors.create(90, e.getMessage()));
        }

        @Override
        public void onResponse(final AdCaffeAd adCaffeAd) {
            ThreadManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The response is cast to RewardedVideoView because the bid was requested on
                    // one, and its price is what gets reported.
                    rewardedVideoView = (RewardedVideoView) adCaffeAd;
                    notifyPriceReady(rewardedVideoView.getPrice());

                    // Schedules the loss report on the main handler. The delay comes from
                    // AdConfigHelper.getInt with 1800000 and an empty key array; when that value
                    // is used, an unused bid is reported lost 1,800,000 ms (30 minutes) after the
                    // response.
                    ThreadManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAd();
                        }
                    }, AdConfigHelper.getInt(1800000, new String[]{}));

                }
            });
        }
    };


    /**
     * Only load outcomes are handled here. Click, dismiss, show and reward are empty because the
     * ad object installs its own listener once the view has loaded.
     */
    private RewardedVideoView.RewardedvideoAdListener adListener = new RewardedVideoView.RewardedvideoAdListener() {
        @Override
        public void onLoaded(RewardedVideoView loadedView) {

            final RewardedVideoView ad = loadedView;
            // The work moves to the main thread before the ad is built and the loader is notified.
            ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.debug("AdcaffepandaNativeAdapter", "" + String.valueOf(ad));
                    }
                    if (ad == null) {
                        Logger.debug("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AcbErrors.create(20));
                        return;
                    } else {
                        Logger.debug("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, Adcaffe!");

                        rewardedVideoAd = new AdcaffepandaRewardedVideoAd(vendorConfig, ad);
                        // For example, a bid priced 2.5 when onLoad ran becomes an eCPM of 2.5f on
                        // the ad.
                        rewardedVideoAd.setEcpm((float) bidPrice);
                        Logger.debug("Single:[RealtimeBiddingPrice]=" + bidPrice);
                    }

                    // The core receives a one-element list that holds the wrapped ad.
                    ArrayList adList = new ArrayList<>();
                    adList.add(rewardedVideoAd);
                    AdcaffepandaRewardedVideoAdapter.this.notifyAdsLoaded(adList);
                }
            });
        }

        @Override
        public void onClick(RewardedVideoView rewardedVideoAd) {

        }

        // Both a load failure and a no-ad result end the load through notifyLoadFailed, with the
        // SDK message or a fixed text.
        @Override
        public void onFail(Exception adError) {
            Logger.debug("AdcaffepandaNativeAdapter", "onLoadFailed");
            notifyLoadFailed(AcbErrors.create("Adcaffe RewardedVideo", adError.getMessage()));
        }

        @Override
        public void onDismiss(RewardedVideoView rewardedVideoAd) {

        }

        @Override
        public void onNoAdAvailable(RewardedVideoView rewardedVideoAd) {
            Logger.debug("AdcaffepandaNativeAdapter", "onNoAdAvailable");
            notifyLoadFailed(AcbErrors.create("Adcaffe RewardedVideo", "no onNoAdAvailable"));
        }

        @Override
        public void onShow(RewardedVideoView rewardedVideoAd) {

        }

        @Override
        public void onReward(RewardedVideoView rewardedVideoAd) {

        }
    };
}
