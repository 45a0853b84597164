/*
 * Loads an Adcaffe splash ad and shows it in a container the caller supplies, all from one onLoad
 * call. onLoad takes the first placement id and initializes the SDK if it is not ready. It then
 * builds a SplashAd with a listener and requests a bid. A successful bid triggers preload, and the
 * loaded callback marks the ad matched and shows it at once. The listener turns SDK callbacks into
 * the base class notifications for click, display, dismissal and failure.
 */
package net.vallara.ads.adadapter.AdcaffepandaSplashAd;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.splash.SplashAd;

import net.vallara.ads.adadapter.AdcaffeInitializer;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.common.utils.Logger;

public class AdcaffepandaSplashAd extends net.vallara.ads.base.SplashAd {

    private static String logTag = "AdcaffepandaSplashAd";

    private SplashAd splashAd;

    public AdcaffepandaSplashAd( AdConfig vendorConfig) {
        super(vendorConfig);
    }

    @Override
    public void onLoad(Activity activity, ViewGroup container) {

        String[] placementIds = getVendorConfig().getPlacementIds();
        // An empty placement array or an empty first id both fail with error 15 before any SDK
        // work.
        String placementID = placementIds.length > 0 ? placementIds[0] : null;
        if (TextUtils.isEmpty(placementID))
        {
            notifyFailed(AcbErrors.create(15));
            return;
        }

        if (!AdcaffeInitializer.isInitialized()) {
            // doInit is called with null arguments, and the SplashAd is created right after it
            // returns.
            AdcaffeInitializer.doInit(null, null);
        }

        splashAd = new SplashAd(activity);
        splashAd.setSplashAdListener(new SplashAd.SplashAdListener() {

            // Shared by onDismiss and onTimerFinish so the dismissal is reported only once,
            // whichever of the two comes first.
            private boolean displayed = false;

            @Override
        public void onClick(SplashAd splashAd) {
            Logger.debug(logTag, "onClick");
            notifyAdClicked(AdcaffepandaSplashAd.this);
        }

        @Override
        public void onDismiss(SplashAd splashAd) {
            Logger.debug(logTag, "onDismiss button click");

            if (!displayed) {
                notifyAdDissmissed(AdcaffepandaSplashAd.this);
                displayed = true;
            }
        }

        @Override
        public void onFail(Exception e) {
            Logger.debug(logTag, "onFail");

            String msg = "";
            if (null == e) {
                msg = "Adcaffepanda Error null";
            } else {
                // For example, an exception with no cause and the message "timeout" gives
                // "Adcaffepanda Error code null Error msg timeout".
                msg = "Adcaffepanda Error code " + e.getCause() + " Error msg " + e.getMessage();
            }

            notifyFailed(AcbErrors.create("AdcaffepandaSplash", msg));
        }

        @Override
        public void onLoaded(SplashAd splashAd) {
            Logger.debug(logTag, "onLoaded");
            // Matched is reported before showAd, so the core knows the request was filled before
            // onShow reports the display.
            AdcaffepandaSplashAd.this.notifyAdMatched();

            splashAd.showAd(container);
        }

        @Override
        public void onNoAdAvailable(SplashAd splashAd) {
            Logger.debug(logTag, "onNoAdAvailable");
            notifyFailed(AcbErrors.create("AdcaffepandaSplash", "no onNoAdAvailable"));
        }

        @Override
        public void onShow(SplashAd splashAd) {
            Logger.debug(logTag, "onShow");
            notifyAdDisplayed();

        }

        @Override
        public void onTimerFinish(SplashAd splashAd) {
            Logger.debug(logTag, "onTimerFinish");

            if (!displayed) {
                notifyAdDissmissed(AdcaffepandaSplashAd.this);
                displayed = true;
            }
        }
        });

        // No preload happens until the bid succeeds, and a bid failure ends the request with a
        // fixed message.
        splashAd.requestBid(placementID, new BidRequestListener() {
            @Override
            public void onFail(Exception e) {
                Logger.info(logTag, "Get bid fail");
                e.printStackTrace();
                notifyFailed(AcbErrors.create("AdcaffepandaSplash", "Get bid fail"));
            }

            @Override
            public void onResponse(AdCaffeAd adCaffeAd) {
                Logger.info(logTag, "Get bid success");
                splashAd.preload();
            }
        });

    }
}
