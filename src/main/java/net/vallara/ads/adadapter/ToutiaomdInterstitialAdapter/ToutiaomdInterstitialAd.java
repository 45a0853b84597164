/*
 * Wraps one loaded ad from the ad SDK, either a full-screen video ad or an interstitial ad, so the
 * shared base class can show it and receive its events. show() picks which SDK object to display
 * by reading the "videoAdType" vendor config key again; this must match the branch the loader took
 * when it built this instance. It then hands the SDK one of two listeners. Those listeners record
 * the network placement id and eCPM on the shared vendorConfig and forward display, click and
 * close events to the base class. doRelease() destroys the SDK object on the ThreadManager handler
 * and drops the stored activity.
 */
package net.vallara.ads.adadapter.ToutiaomdInterstitialAdapter;

import android.app.Activity;

import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdListener;
import com.bytedance.msdk.api.interstitial.TTInterstitialAd;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdListener;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class ToutiaomdInterstitialAd extends AcbInterstitialAd {
    /**
     * Each constructor sets only one of these two fields, so the other stays null for the life of
     * the instance.
     */
    private TTFullVideoAd fullVideoAd;
    private TTInterstitialAd interstitialAd;
    Activity activity;

    /**
     * The loader uses this constructor for its full-screen video branch and the next one for its
     * interstitial branch.
     */
    public ToutiaomdInterstitialAd(AdConfig vendorConfig, TTFullVideoAd ttFullVideoAd){
        super(vendorConfig);
        fullVideoAd = ttFullVideoAd;
    }

    public ToutiaomdInterstitialAd(AdConfig vendorConfig, TTInterstitialAd ttInterstitialAd){
        super(vendorConfig);
        interstitialAd = ttInterstitialAd;
    }

    @Override
    public void show(Activity activity) {
        this.activity = activity;
        // error holds the first failed precondition, so at most one display-failure notification
        // is sent below.
        String error = null;
        if (this.activity == null) {
            error = "Host activity should not be null";
        }else if(interstitialAd == null && fullVideoAd == null) {
            error = "Ad is null";
        }else{
            // The key and its default "interstitial" are the same ones the loader reads, so the
            // four interstitial values select interstitialAd and any other value selects
            // fullVideoAd.
            String videoAdType = ConfigUtils.getString(getVendorConfig().getVendorConfig(), "interstitial", new String[]{"videoAdType"});
            if (videoAdType.equals("interstitial") ||
                    videoAdType.equals("interstitial1x1") ||
                    videoAdType.equals("interstitial2x3") ||
                    videoAdType.equals("interstitial3x2")) {
                // The listener is attached just before showing, so the SDK's show, click and close
                // callbacks reach this instance.
                interstitialAd.setTTAdInterstitialListener(interstitialListener);
                interstitialAd.showAd(this.activity);
            }else {
                fullVideoAd.showFullAd(this.activity,fullVideoListener);
            }
        }
        // Only the two null checks above reach this notification.
        if (error != null) {
            notifyAdDisplayFailed(AcbErrors.create("AcbToutiaomdInterstitialAd", error));
        }
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Destruction is posted to the same ThreadManager handler the loader uses for SDK calls,
        // so it runs later than super.doRelease().
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                if (fullVideoAd != null) {
                    fullVideoAd.destroy();
                }
                // Clearing the field stops this ad from keeping a reference to the host activity
                // after release.
                activity = null;
            }
        });
    }

    /**
     * Forwards click, close and show events to the base class; the leave-application and opened
     * events are only logged.
     */
    TTInterstitialAdListener interstitialListener = new TTInterstitialAdListener() {
        @Override
        public void onAdLeftApplication() {
            Logger.d("AcbToutiaomdInterstitialAd", "onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            Logger.d("AcbToutiaomdInterstitialAd", "onAdOpened");
        }

        @Override
        public void onInterstitialAdClick() {
            Logger.d("AcbToutiaomdInterstitialAd", "onInterstitialAdClick");
            notifyAdClicked();
        }

        @Override
        public void onInterstitialClosed() {
            Logger.d("AcbToutiaomdInterstitialAd", "onInterstitialClosed");
            notifyAdClosed();
        }

        @Override
        public void onInterstitialShow() {
            Logger.d("AcbToutiaomdInterstitialAd", "onInterstitialShow");
            // The try swallows any failure from reading or parsing the eCPM string, so
            // notifyAdDisplayed() is still called when getPreEcpm() is not a number.
            try {
                vendorConfig.setNetworkPlacementId(interstitialAd.getAdNetworkRitId());
                Logger.d("AcbToutiaomdInterstitialAd", "TtmdPlamentId :" + interstitialAd.getAdNetworkRitId()
                        + ",PreEcpm" + interstitialAd.getPreEcpm());
                // The SDK value is divided by 100 before storing, e.g. "250" gives 2.5f, and the
                // same figure goes to vendorConfig and setEcpm().
                vendorConfig.setNetworkEcpm(Float.parseFloat(interstitialAd.getPreEcpm()) / 100);
                setEcpm(Float.parseFloat(interstitialAd.getPreEcpm()) / 100);
            } catch (Throwable t) {
            }
            notifyAdDisplayed();
        }
    };

    private TTFullVideoAdListener fullVideoListener = new TTFullVideoAdListener() {
        @Override
        public void onFullVideoAdShow() {
            Logger.d("AcbToutiaomdInterstitialAd", "onFullVideoAdShow");
            // The placement id is set before the try here, so it is recorded even when the eCPM
            // parse fails.
            vendorConfig.setNetworkPlacementId(fullVideoAd.getAdNetworkRitId());
            try {

                Logger.d("AcbToutiaomdInterstitialAd", "TtmdPlamentId :" + fullVideoAd.getAdNetworkRitId()
                        + ",PreEcpm" + fullVideoAd.getPreEcpm());
                vendorConfig.setNetworkEcpm(Float.parseFloat(fullVideoAd.getPreEcpm()) / 100);
                setEcpm(Float.parseFloat(fullVideoAd.getPreEcpm()) / 100);
            } catch (Throwable t) {
            }
            notifyAdDisplayed();
        }

        @Override
        public void onFullVideoAdClick() {
            Logger.d("AcbToutiaomdInterstitialAd", "onFullVideoAdClick");
            notifyAdClicked();
        }

        @Override
        public void onFullVideoAdClosed() {
            Logger.d("AcbToutiaomdInterstitialAd", "onFullVideoAdClosed");
            notifyAdClosed();
        }

        // These three callbacks carry no @Override and only log, so completion, errors and skips
        // change no ad state.
        public void onVideoComplete() {
            Logger.d("AcbToutiaomdInterstitialAd", "onVideoComplete");
        }

        public void onVideoError() {
            Logger.d("AcbToutiaomdInterstitialAd", "onVideoError");
        }

        public void onSkippedVideo() {
            Logger.d("AcbToutiaomdInterstitialAd", "onSkippedVideo");
        }
    };



}
