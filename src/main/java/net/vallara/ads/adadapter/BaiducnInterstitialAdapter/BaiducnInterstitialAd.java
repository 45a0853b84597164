/*
 * Wraps a loaded g_2 interstitial object and maps its events to the base interstitial
 * notifications: present to displayed, click to clicked, dismiss to closed. The constructor
 * registers this listener on the object the adapter loaded. show asks the object through a()
 * before presenting it on the given activity. doRelease calls c() and then drops the reference.
 */
package net.vallara.ads.adadapter.BaiducnInterstitialAdapter;

import android.app.Activity;

import com.baidu.mobads.g_2;
import com.baidu.mobads.h_2;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.common.utils.Logger;

public class BaiducnInterstitialAd extends AcbInterstitialAd {
    /**
     * Kept from construction, but show presents on the activity passed to it instead.
     */
    private Activity activity;

    protected g_2 interstitialAd;

    public BaiducnInterstitialAd(Activity activity, AdConfig config, g_2 interstitialAd) {
        super(config);
        this.interstitialAd = interstitialAd;
        this.activity = activity;
        this.interstitialAd.a(new h_2() {
            public void onAdReady() {
                Logger.log("InterstitialAd", "onAdReady");
            }

            public void onAdPresent() {
                Logger.log("InterstitialAd", "onAdPresent");
                // The qualified super call reaches the base class method from inside the anonymous
                // listener.
                BaiducnInterstitialAd.super.notifyAdDisplayed();
            }

            public void onAdClick(g_2 arg0) {
                Logger.log("InterstitialAd", "onAdClick");
                BaiducnInterstitialAd.super.notifyAdClicked();
            }

            public void onAdFailed(String arg0) {
                // Failures are only logged here, and no notification is sent.
                Logger.log("InterstitialAd", "onAdFailed");
            }

            public void onAdDismissed() {
                Logger.log("InterstitialAd", "onAdDismissed");
                BaiducnInterstitialAd.super.notifyAdClosed();
            }
        });
    }

    @Override
    protected void show(Activity activity) {
        // When a() returns false, show does nothing and no callback is raised.
        if (this.interstitialAd.a()) {
            this.interstitialAd.a(activity);
        }
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // The null check lets doRelease run more than once, because later calls find the field
        // already cleared.
        if (this.interstitialAd != null) {
            this.interstitialAd.c();
            this.interstitialAd = null;
        }
    }
}
