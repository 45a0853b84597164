/*
 * Wraps an already-loaded Adcaffe rewarded video view as a core RewardedAd that can be shown and
 * released. The constructor takes the view and points its listener at this object's adListener.
 * From then on, show, click, dismiss and reward events from the SDK become the matching notify
 * calls on the base class. showAd plays the video only when the view reports it is loaded, and
 * doRelease resets the view and drops the reference.
 */
package net.vallara.ads.adadapter.AdcaffepandaRewardedVideoAdapter;

import android.app.Activity;

import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoView;

import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.common.utils.Logger;

public class AdcaffepandaRewardedVideoAd extends RewardedAd {

    private RewardedVideoView rewardedVideoView;

    public AdcaffepandaRewardedVideoAd(AdConfig vendorConfig , RewardedVideoView rewardedVideoViewAd) {

        super(vendorConfig);

        rewardedVideoView = rewardedVideoViewAd;
        // Replaces the listener the loader installed, so display-time callbacks reach this ad
        // rather than the adapter.
        rewardedVideoView.setRewardedvideoAdListener(adListener);
    }


    @Override
    protected void showAd(Activity activity) {
        Logger.debug("AcbAdcaffepandaNativeAd", "show(), rewardedVideoView = " + rewardedVideoView);
        // After doRelease the view is null, so a show request on a released ad does nothing and
        // reports nothing.
        if (rewardedVideoView == null) {
            return;
        }
        Logger.debug("AcbAdcaffepandaNativeAd", "showAd(), rewardedVideoAd.isLoaded() = " + rewardedVideoView.isAdLoaded());
        try {
            // When the view is not loaded the method returns without showing anything or reporting
            // a failure.
            if (rewardedVideoView.isAdLoaded()) {
                rewardedVideoView.show();
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            notifyDisplayFailed(AcbErrors.create(9));
        }
    }

    @Override
    public void doRelease() {
        super.doRelease();
        // Nulling the reference after reset makes a second release call a no-op.
        if (rewardedVideoView != null) {
            rewardedVideoView.reset();
            rewardedVideoView = null;
        }
    }

    /**
     * Load, failure and no-ad callbacks are empty here because the adapter's listener reports
     * loading outcomes before this listener replaces it.
     */
    private RewardedVideoView.RewardedvideoAdListener adListener = new RewardedVideoView.RewardedvideoAdListener() {

        @Override
        public void onLoaded(RewardedVideoView rewardedVideoAd) {

        }

        @Override
        public void onClick(RewardedVideoView view) {
            Logger.info("AcbAdcaffepandaNativeAd", "onClick");
            notifyClicked();
        }

        @Override
        public void onFail(Exception error) {

        }

        @Override
        public void onDismiss(RewardedVideoView view) {
            Logger.info("AcbAdcaffepandaNativeAd", "onDismiss");
            notifyClosed();
        }

        @Override
        public void onNoAdAvailable(RewardedVideoView view) {

        }

        @Override
        public void onShow(RewardedVideoView view) {
            Logger.info("AcbAdcaffepandaNativeAd", "onShow");
            notifyShown();
        }

        @Override
        public void onReward(RewardedVideoView view) {
            Logger.info("AcbAdcaffepandaNativeAd", "onReward");
            notifyRewarded();
        }
    };
}
