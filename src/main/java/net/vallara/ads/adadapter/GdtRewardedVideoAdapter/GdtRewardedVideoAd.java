/*
 * Wraps one loaded rewarded video as a playable ad instance. Showing, releasing and activity
 * lookup are all handed to the shared GdtRewardedVideoManager singleton, keyed by the first
 * placement id of this ad's config.
 */
package net.vallara.ads.adadapter.GdtRewardedVideoAdapter;

import android.app.Activity;

import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AdProvider;
import net.vallara.ads.base.RewardedAd;

public class GdtRewardedVideoAd extends RewardedAd implements AdProvider.AdInstance {
    @Override
    public void showAd(Activity activity) {
        GdtRewardedVideoManager.getInstance().requestShow(vendorConfig.getPlacementIds()[0], this);
    }

    @Override
    public void notifyShown() {
        super.notifyShown();
    }

    @Override
    public void notifyClosed() {
        super.notifyClosed();
    }

    @Override
    public void notifyClicked() {
        super.notifyClicked();
    }

    @Override
    protected void doRelease() {
        // Hands this instance back to the manager under its placement before the base class
        // finishes its own release.
        GdtRewardedVideoManager.getInstance().releaseAd(vendorConfig.getPlacementIds()[0], this);
        super.doRelease();
    }

    @Override
    public Activity getLoadActivity() {
        // Returns the activity the manager captured on its most recent load request; it is held
        // weakly, so it can be null.
        return GdtRewardedVideoManager.getInstance().getActivity();
    }

    public GdtRewardedVideoAd(AdConfig adConfig) {
        super(adConfig);
    }

}
