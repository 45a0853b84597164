/*
 * Wraps one loaded ad from the ad SDK, either an express interstitial or a full-screen video, as
 * an AcbInterstitialAd and turns the SDK's show, click and close callbacks into notifyAdDisplayed,
 * notifyAdClicked and notifyAdClosed. The adapter builds it, and for express ads it calls renderAd
 * before reporting the ad as loaded. renderAd installs a listener that only reports the render
 * outcome, and show later replaces it with one that forwards display, click and dismiss. show
 * picks which ad to present from the vendor config's videoAdType key, the same key the adapter
 * reads when loading, and doRelease destroys the express ad and drops the stored activity.
 */
package net.vallara.ads.adadapter.ToutiaoInterstitialAdapter;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ConfigUtils;

public class ToutiaoInterstitialAd extends AcbInterstitialAd {
    /**
     * Only one of these two fields is set for each instance, depending on the constructor used;
     * the other stays null, and show reports a display failure if the config routes to it.
     */
    private TTNativeExpressAd expressAd;
    private TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Set by show and cleared in doRelease so the ad does not keep the activity after release.
     */
    Activity activity;

    public ToutiaoInterstitialAd(AdConfig adConfig, TTNativeExpressAd expressAd) {
        super(adConfig);
        this.expressAd = expressAd;
    }

    public ToutiaoInterstitialAd(AdConfig adConfig, TTFullScreenVideoAd fullScreenVideoAd) {
        super(adConfig);
        this.fullScreenVideoAd = fullScreenVideoAd;

        // The full-screen video needs no render step, so its listener is installed once here.
        // Video completion and skipping are only logged and produce no notification.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Logger.info("AcbToutiaoInterstitialAd", "");
                notifyAdDisplayed();
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.info("AcbToutiaoInterstitialAd", "onAdVideoBarClick");
                notifyAdClicked();
            }

            @Override
            public void onAdClose() {
                Logger.info("AcbToutiaoInterstitialAd", "");
                notifyAdClosed();
            }

            @Override
            public void onVideoComplete() {
                Logger.info("AcbToutiaoInterstitialAd", "onVideoComplete");
            }

            @Override
            public void onSkippedVideo() {
                Logger.info("AcbToutiaoInterstitialAd", "onSkippedVideo");
            }
        });
    }

    @Override
    public void show(Activity activity) {
        this.activity = activity;

        // A null activity fails the display without touching either SDK ad.
        if (activity == null) {
            notifyAdDisplayFailed(AcbErrors.create("AcbToutiaoInterstitialAd", ""));
            return;
        }
        // Defaults to "interstitial" when the key is unset. The value must match what the adapter
        // loaded; if it routes to the other ad type, the matching field is null and a display
        // failure is reported.
        String videoAdType = ConfigUtils.getString(getVendorConfig().getVendorConfig(), "interstitial", new String[]{"videoAdType"});
        if (videoAdType.equals("interstitial") || videoAdType.equals("") || videoAdType.equals("") || videoAdType.equals("")) {
            if (expressAd == null) {
                notifyAdDisplayFailed(AcbErrors.create("AcbToutiaoInterstitialAd", ""));
                return;
            }
            // Replaces the render-phase listener from renderAd, which is why the render callbacks
            // here are empty. It is set before showInteractionExpressAd so that onAdShow reaches
            // notifyAdDisplayed.
            expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdDismiss() {
                    Logger.info("AcbToutiaoInterstitialAd", "onAdDismiss");
                    notifyAdClosed();
                }

                @Override
                public void onAdClicked(View view, int i) {
                    Logger.info("AcbToutiaoInterstitialAd", "onAdClicked");
                    notifyAdClicked();
                }

                @Override
                public void onAdShow(View view, int i) {
                    Logger.info("AcbToutiaoInterstitialAd", "");
                    notifyAdDisplayed();
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {

                }
            });
            expressAd.showInteractionExpressAd(activity);
        } else {
            if (fullScreenVideoAd == null) {
                notifyAdDisplayFailed(AcbErrors.create("AcbToutiaoInterstitialAd", ""));
                return;
            }

            fullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }

    @Override
    protected void doRelease() {
        // Only the express ad is destroyed here; the full-screen video ad gets no destroy call.
        super.doRelease();
        if (expressAd != null) {
            expressAd.destroy();
        }
        activity = null;
    }

    /**
     * Runs the failure callback at once if there is no express ad; otherwise the outcome arrives
     * later through the SDK render callbacks. Either runnable may be null.
     */
    void renderAd(final Runnable success, final Runnable failure) {
        if (expressAd == null) {
            if (failure != null) {
                failure.run();
            }
            return;
        }

        // Show, click and dismiss are only logged in this listener because the ad has not yet been
        // handed to the caller; show installs the forwarding listener.
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                Logger.info("AcbToutiaoInterstitialAd", "onAdDismiss");
            }

            @Override
            public void onAdClicked(View view, int i) {
                Logger.info("AcbToutiaoInterstitialAd", "onAdClicked");
            }

            @Override
            public void onAdShow(View view, int i) {
                Logger.info("AcbToutiaoInterstitialAd", "");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.info("AcbToutiaoInterstitialAd", "onRenderFail");
                if (failure != null) {
                    failure.run();
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.info("AcbToutiaoInterstitialAd", "onRenderSuccess");
                if (success != null) {
                    success.run();
                }
            }
        });

        // render is called after the listener is set so that its success or failure reaches the
        // runnables.
        expressAd.render();
    }
}
