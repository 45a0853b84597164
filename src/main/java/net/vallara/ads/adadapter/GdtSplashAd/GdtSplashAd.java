/*
 * Loads and shows a GDT splash ad in one step inside a caller-supplied container. It runs the
 * initializer first and reports failure if the SDK is still not ready. It then requires a
 * non-empty first placement id. The SDK callbacks are mapped onto the splash base class: loaded
 * means matched, present means load finished, then exposure, click and dismissal follow. Any no-ad
 * error becomes a failure with the SDK code and message.
 */
package net.vallara.ads.adadapter.GdtSplashAd;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import net.vallara.ads.adadapter.GdtInitializer;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.SplashAd;
import net.vallara.common.utils.Logger;

public class GdtSplashAd extends SplashAd {

    public GdtSplashAd(AdConfig adConfig) {
        super(adConfig);
    }

    @Override
    protected void onLoad(final Activity activity, final ViewGroup adContainer) {
        // The initializer is invoked with null arguments on every load, and the readiness check
        // right after decides whether to continue.
        GdtInitializer.doInit(null, null);
        Logger.debug("GdtAdCommon.isAlreadyInit()   " + GdtInitializer.isInitialized());

        if (!GdtInitializer.isInitialized()) {
            notifyFailed(AcbErrors.create(vendorConfig.getVendorName(), "not initialized"));
            return;
        }
        
        String[] placementIds = getVendorConfig().getPlacementIds();
        // An empty placement array yields null, which TextUtils.isEmpty treats like an empty
        // string, so both cases fail with error 15.
        String placementId = placementIds.length > 0 ? placementIds[0] : null;

        if (TextUtils.isEmpty(placementId)) {
            notifyFailed(AcbErrors.create(15));
            return;
        }

        // The SplashAD is not kept in a field. fetchAndShowIn fetches the ad and renders it
        // straight into adContainer, so no separate show step follows the load.
        new SplashAD(activity, placementId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                Logger.info("AcbGdtSplash", "onADDismissed()");
                notifyAdDissmissed(GdtSplashAd.this);
            }

            @Override
            public void onADPresent() {
                Logger.info("AcbGdtSplash", "onADPresent()");
                // Presenting, not onADLoaded, is what marks the load finished; onADLoaded only
                // reports that an ad was matched.
                notifyAdLoadFinished();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Logger.info("AcbGdtSplash", "onADTick()");
            }

            @Override
            public void onADClicked() {
                Logger.info("AcbGdtSplash", "onADClicked()");
                notifyAdClicked(GdtSplashAd.this);
            }

            @Override
            public void onNoAD(AdError error) {
                Logger.info("AcbGdtSplash", "onNoAD()");

                String errorMessage;
                if (error == null) {
                    errorMessage = "Gdt Error null";
                } else {
                    // The SDK's code and message are folded into one string; a null error uses a
                    // fixed text.
                    errorMessage = "Gdt Error code " + error.getErrorCode() + " Error msg " + error.getErrorMsg();
                }
                notifyFailed(AcbErrors.create("GdtSplash", errorMessage));

            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Logger.info("AcbGdtSplash", "onADLoaded()");
                notifyAdMatched();
            }

            @Override
            public void onADExposure() {
                Logger.info("AcbGdtSplash", "onAdShow()");
                notifyAdDisplayed();
            }

        }, 5000).fetchAndShowIn(adContainer);
    }

}
