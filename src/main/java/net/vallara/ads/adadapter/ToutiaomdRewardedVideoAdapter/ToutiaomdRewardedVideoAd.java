/*
 * Wraps one loaded reward ad so the base rewarded-ad class can show it and receive its events.
 * showAd passes rewardListener to the SDK. The listener turns SDK callbacks into shown, clicked,
 * closed and rewarded notifications, and records the network placement and eCPM when the ad is
 * shown. doRelease destroys the SDK ad later, on the shared handler.
 */
package net.vallara.ads.adadapter.ToutiaomdRewardedVideoAdapter;

import android.app.Activity;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;

import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.common.utils.Logger;

public class ToutiaomdRewardedVideoAd extends RewardedAd {

    TTRewardAd rewardAd;

    public ToutiaomdRewardedVideoAd(AdConfig vendorConfig, TTRewardAd rwardAd) {
        super(vendorConfig);
        this.rewardAd = rwardAd;
    }

    /**
     * A single listener instance per ad, so its rewarded flag persists across every callback for
     * this ad.
     */
    private TTRewardedAdListener rewardListener = new TTRewardedAdListener() {
        // 保证奖励只发放一次
        private boolean rewarded = false;

        @Override
        public void onRewardVerify(RewardItem p0) {
            Logger.debug("AcbToutiaomdRewardedVideoAd", "onRewardVerify");
            // Either reward verification or video completion grants the reward. The flag makes
            // whichever arrives first the only one that counts.
            if (!rewarded) {
                rewarded = true;

                notifyRewarded();
            }
        }

        @Override
        public void onRewardedAdShow() {
            Logger.debug("AcbToutiaomdRewardedVideoAd", "onRewardedAdShow");
            vendorConfig.setNetworkPlacementId(rewardAd.getAdNetworkRitId());
            try {
                Logger.debug("AcbToutiaomdRewardedVideoAd", "TtmdPlamentId :" + rewardAd.getAdNetworkRitId() + ",PreEcpm" + rewardAd.getPreEcpm());
                // Uses the same scaling by 100 as the native adapter, so "800" becomes 8.0. A
                // parse failure is swallowed, which leaves the eCPM unset, but notifyShown still
                // runs.
                vendorConfig.setNetworkEcpm(Float.parseFloat(rewardAd.getPreEcpm()) / 100f);
                setEcpm(Float.parseFloat(rewardAd.getPreEcpm()) / 100f);
            } catch (Throwable s) {}

            notifyShown();
        }

        @Override
        public void onRewardClick() {
            Logger.debug("AcbToutiaomdRewardedVideoAd", "onRewardClick");
            notifyClicked();
        }

        @Override
        public void onRewardedAdClosed() {
            Logger.debug("AcbToutiaomdRewardedVideoAd", "onRewardedAdClosed");
            notifyClosed();
        }

        @Override
        public void onVideoComplete() {
            Logger.debug("AcbToutiaomdRewardedVideoAd", "onVideoComplete");
            if (!rewarded) {
                rewarded = true;
                notifyRewarded();
            }
        }

        @Override
        public void onVideoError() {
            Logger.debug("AcbToutiaomdRewardedVideoAd", "onVideoError");
        }

        @Override
        public void onSkippedVideo() {}

    };

    @Override
    protected void showAd(Activity activity) {

        // Does nothing once the ad has been released.
        if (null != rewardAd) {

            rewardAd.showRewardAd(activity, rewardListener);
        }
    }

    @Override
    protected void doRelease() {
        super.doRelease();

        // Destruction is posted to the shared handler, so rewardAd stays set until that runnable
        // runs.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != rewardAd) {
                    rewardAd.destroy();
                    rewardAd = null;
                }
            }
        });

    }
}
