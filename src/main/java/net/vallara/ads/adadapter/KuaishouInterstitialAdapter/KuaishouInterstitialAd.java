/*
 * Wraps one loaded Kuaishou full-screen video as an interstitial. The constructor reads the mute
 * setting and attaches an interaction listener that turns SDK click, dismiss, play-start and
 * play-error events into the base class's notifications. show builds a sound-on or sound-off play
 * config from that setting. doRelease detaches the listener and drops the SDK ad.
 */
package net.vallara.ads.adadapter.KuaishouInterstitialAdapter;

import android.app.Activity;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;

import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;

public class KuaishouInterstitialAd extends AcbInterstitialAd {
    /**
     * Read once at construction from the vendor config; it is true when videoStartMuted is absent.
     */
    boolean startMuted;

    private KsFullScreenVideoAd fullScreenAd;

    public KuaishouInterstitialAd(AdConfig adConfig, KsFullScreenVideoAd fullScreenAd) {
        super(adConfig);
        startMuted = ConfigUtils.getBoolean(adConfig.getVendorConfig(), true, new String[]{"videoStartMuted"});
        this.fullScreenAd = fullScreenAd;
        // The listener is attached in the constructor, so events can reach this ad as soon as it
        // exists; doRelease detaches it.
        this.fullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdClicked() {
                Logger.verbose("AcbKuaishouInterstitialAd", "onAdClicked");
                notifyAdClicked();
            }

            @Override
            public void onPageDismiss(){
                Logger.verbose("AcbKuaishouInterstitialAd", "onAdDismiss");
                notifyAdClosed();
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                // Only the error code is reported, formatted as "<code>#onVideoPlayError"; the
                // extra value is dropped.
                Logger.verbose("AcbKuaishouInterstitialAd", "onRenderFail");
                notifyAdDisplayFailed(AcbErrors.create("AcbKuaishouInterstitialAd", code + "#onVideoPlayError"));
            }

            @Override
            public void onVideoPlayStart() {
                Logger.verbose("AcbKuaishouInterstitialAd", "onAdShow");
                notifyAdDisplayed();
            }

            @Override
            public void onVideoPlayEnd() {

            }

            @Override
            public void onSkippedVideo() {

            }
        });
    }

    @Override
    protected void show(Activity activity) {
        // After doRelease the field is null, so a later show does nothing.
        if (fullScreenAd != null) {
            KsVideoPlayConfig config;
            // Muted start means sound disabled; otherwise sound is enabled.
            if (startMuted) {
                config = new KsVideoPlayConfig.Builder().videoSoundEnable(false).build();
            } else {
                config = new KsVideoPlayConfig.Builder().videoSoundEnable(true).build();
            }
            fullScreenAd.showFullScreenVideoAd(activity, config);
        }
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        if (fullScreenAd != null) {
            // The listener is cleared before the reference is dropped, so the SDK no longer calls
            // back into this released ad.
            fullScreenAd.setFullScreenVideoAdInteractionListener(null);
            fullScreenAd = null;
        }
    }
}
