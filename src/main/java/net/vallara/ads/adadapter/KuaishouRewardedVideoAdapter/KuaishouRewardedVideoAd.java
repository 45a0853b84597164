/*
 * Wraps a loaded KsRewardVideoAd and relays its playback events to the rewarded-ad base class. The
 * constructor reads the mute setting and installs the interaction listener, which maps play start
 * to shown, click to clicked, reward verification to rewarded, page dismiss to closed and play
 * error to display failed. showAd then plays the video in the given activity with sound on or off
 * according to that setting.
 */
package net.vallara.ads.adadapter.KuaishouRewardedVideoAdapter;

import android.app.Activity;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;

import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.common.device.AcbError;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ConfigUtils;

public class KuaishouRewardedVideoAd extends RewardedAd {

    KsRewardVideoAd rewardVideoAd;
    boolean videoStartMuted;

    public KuaishouRewardedVideoAd(AdConfig adConfig, KsRewardVideoAd ksRewardVideoAd) {
        super(adConfig);
        // Defaults to true when the vendor config does not set the flag, so the video starts
        // silent unless the config turns it off.
        videoStartMuted = ConfigUtils.getBoolean(adConfig.getVendorConfig(), true, new String[] { "videoStartMuted" });
        rewardVideoAd = ksRewardVideoAd;
        rewardVideoAd.setRewardAdInteractionListener(interactionListener);
    }

    /**
     * Field initializers run after super(adConfig) and before the rest of the constructor body, so
     * this listener already exists when the constructor registers it.
     */
    private KsRewardVideoAd.RewardAdInteractionListener interactionListener = new KsRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onPageDismiss() {
            Logger.info("AcbKuaishouRewardedVideoAd", "onAdClosed");
            KuaishouRewardedVideoAd.super.notifyClosed();
        }

        @Override
        public void onVideoPlayError(int i, int i1) {
            Logger.info("AcbKuaishouRewardedVideoAd", "onVideoPlayError");
            // Only the SDK's first error code is kept as the error code; the second value is
            // dropped.
            KuaishouRewardedVideoAd.super.notifyDisplayFailed(new AcbError(i, "AcbKuaishouRewardedVideoAd" + "onVideoPlayError"));
        }

        @Override
        public void onVideoPlayEnd() {
            // The end of playback is only logged; the reward is signalled separately through
            // onRewardVerify.
            Logger.info("AcbKuaishouRewardedVideoAd", "onVideoPlayEnd");
        }

        @Override
        public void onVideoPlayStart() {
            Logger.info("AcbKuaishouRewardedVideoAd", "onAdDisplay");
            KuaishouRewardedVideoAd.super.notifyShown();
        }

        @Override
        public void onAdClicked() {
            Logger.info("AcbKuaishouRewardedVideoAd", "onAdClicked");
            KuaishouRewardedVideoAd.super.notifyClicked();
        }

        @Override
        public void onRewardVerify() {
            Logger.info("AcbKuaishouRewardedVideoAd", "onRewarded");
            KuaishouRewardedVideoAd.super.notifyRewarded();
        }
    };

    @Override
    protected void showAd(Activity activity) {
        // Nothing is shown when no SDK ad is held.
        if (rewardVideoAd != null) {
            KsVideoPlayConfig config = videoStartMuted ? new KsVideoPlayConfig.Builder().videoSoundEnable(false).build() : new KsVideoPlayConfig.Builder().videoSoundEnable(true).build();
            rewardVideoAd.showRewardVideoAd(activity, config);
        }
    }

    @Override
    protected void doRelease() {
        super.doRelease();
    }

}
