package net.vallara.ads.fake;

import android.app.Activity;

import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.load.AdType;

/**
 * The SDK's fake rewarded video (test mode): closing it after it showed earns the reward.
 */
public class FakeRewardedAd extends RewardedAd {

    public FakeRewardedAd(FakeAdSource source) {
        super(source.config(AdType.REWARDED_VIDEO));
    }

    @Override
    protected void showAd(Activity activity) {
        FakeAdSource.showLayer(activity, new Runnable() {
            @Override
            public void run() {
                notifyClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                notifyRewarded(1);
                notifyClosed();
            }
        });
        notifyShown();
    }
}
