/*
 * Adapts an already loaded Adcaffe InterstitialView to the core interstitial type. The constructor
 * takes over the view's listener, turning show, click and dismiss into core display, click and
 * close notifications. show() displays the view only when it reports itself loaded.
 */
package net.vallara.ads.adadapter.AdcaffepandaInterstitialAdapter;

import android.app.Activity;

import com.ad.adcaffe.adview.interstitial.InterstitialView;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.common.utils.Logger;

public class InterstitialAdWrapper extends AcbInterstitialAd {

    private InterstitialView interstitialView;

    /**
     * Load callbacks are ignored here, because loading has finished before this wrapper is built.
     */
    private InterstitialView.InterstitialAdListener adListener = new InterstitialView.InterstitialAdListener() {
        @Override
        public void onLoaded(InterstitialView ad) {

        }

        @Override
        public void onFail(Exception e) {

        }

        @Override
        public void onNoAdAvailable(InterstitialView ad) {

        }

        @Override
        public void onDismiss(InterstitialView ad) {
            notifyAdClosed();
        }

        @Override
        public void onClick(InterstitialView ad) {
            notifyAdClicked();
        }

        @Override
        public void onShow(InterstitialView ad) {
            notifyAdDisplayed();
        }
    };
    public InterstitialAdWrapper(AdConfig config, InterstitialView interstitialView) {
        super(config);

        this.interstitialView = interstitialView;
        // This replaces the adapter's listener on the view; from here on only this wrapper
        // receives its events.
        this.interstitialView.setInterstitialAdListener(adListener);
    }


    @Override
    protected void show(Activity activity) {
        Logger.debug("AcbAdcaffepandaNativeAd", "show(), interstitialView = " + interstitialView);
        if (null == interstitialView) {
            return;
        }
        Logger.debug("AcbAdcaffepandaNativeAd", "showAd(), interstitialAd.isLoaded() = " + interstitialView.isAdLoaded());
        try {
            // A view that is not loaded is silently skipped with no failure notice; only a thrown
            // error becomes display failure code 9.
            if (interstitialView.isAdLoaded()) {
                interstitialView.showAd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            notifyAdDisplayFailed(AcbErrors.create(9));
        }
    }
}
