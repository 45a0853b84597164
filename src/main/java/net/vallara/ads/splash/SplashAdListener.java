package net.vallara.ads.splash;

import net.vallara.ads.base.SplashAd;
import net.vallara.ads.common.device.AcbError;

/**
 * Splash Ad Listener
 *
 */
public interface SplashAdListener {

    /**
     * A type of {@link SplashAd} has been loaded successfully.
     */
    void onAdLoaded(SplashAd splashAd);

    /**
     * A failure happens in loading ad.
     *
     * @param acbErr Failed reason.
     */
    void onAdFailed(AcbError acbErr);

    /**
     * A type of {@link SplashAd} has been shown.
     */
    default void onAdShown(SplashAd splashAd) {
    }

    /**
     * A type of {@link SplashAd} has been clicked.
     */
    void onAdClicked(SplashAd splashAd);


    /**
     * A type of {@link SplashAd} has been closed.
     */
    void onAdDismissed(SplashAd splashAd);
}
