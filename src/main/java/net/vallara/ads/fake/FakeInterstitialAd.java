package net.vallara.ads.fake;

import android.app.Activity;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.load.AdType;

/**
 * The SDK's fake interstitial (test mode).
 */
public class FakeInterstitialAd extends AcbInterstitialAd {

    public FakeInterstitialAd(FakeAdSource source) {
        super(source.config(AdType.INTERSTITIAL));
    }

    @Override
    protected void show(Activity activity) {
        FakeAdSource.showLayer(activity, new Runnable() {
            @Override
            public void run() {
                notifyAdClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                notifyAdClosed();
            }
        });
        notifyAdDisplayed();
    }
}
