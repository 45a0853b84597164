/*
 * Shows a Baidu splash ad inside a caller-supplied container and turns the SDK's listener
 * callbacks into SplashAd notifications. onLoad posts to the ThreadManager handler and checks, in
 * order, that an activity exists, that a placement id is configured and that requirements pass,
 * failing with codes 23, 15 or 14. It then sets two flags on j and creates a k bound to the
 * activity, the container, the listener and the first placement id. Presentation, click, dismissal
 * and failure each map to a notification; the loaded callback does nothing.
 */
package net.vallara.ads.adadapter.BaiducnSplashAd;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.baidu.mobads.j;
import com.baidu.mobads.k;
import com.baidu.mobads.l;

import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.base.SplashAd;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class BaiducnSplashAd extends SplashAd {

    public BaiducnSplashAd(AdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void onLoad(final Activity activity, final ViewGroup containerView) {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    Logger.warn("Baidu splash onLoad() must have activity");
                    notifyFailed(AcbErrors.create(23));
                    return;
                }
                if (vendorConfig.getPlacementIds().length < 1) {
                    Logger.warn("Baidu splash onLoad() must have plamentId");
                    notifyFailed(AcbErrors.create(15));
                    return;
                }
                if (!AdValidator.isValid(activity, vendorConfig.getRequirements())) {
                    notifyFailed(AcbErrors.create(14));
                    return;
                }
                // Any extra placement ids are ignored.
                String placementId = vendorConfig.getPlacementIds()[0];
                j.a(true);
                j.b(true);
                new k(activity, containerView, new l() {
                    @Override
                    public void onADLoaded() {
                    }

                    @Override
                    public void onAdPresent() {
                        Log.i("BaiducnSplashAd", "onAdPresent");
                        // Matched is reported before displayed, and both only once the ad is
                        // presented, not when it loads.
                        notifyAdMatched();
                        notifyAdDisplayed();
                    }

                    @Override
                    public void onAdClick() {
                        Log.i("BaiducnSplashAd", "onAdClick");
                        notifyAdClicked(BaiducnSplashAd.this);
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.i("BaiducnSplashAd", "onAdDismissed");
                        // Passes this instance so listeners can tell which splash ad was closed.
                        notifyAdDissmissed(BaiducnSplashAd.this);
                    }

                    @Override
                    public void onAdFailed(String s) {
                        Log.i("BaiducnSplashAd", "onAdFailed");
                        // The SDK's failure text is passed through as the error message, tagged
                        // with this class name.
                        notifyFailed(AcbErrors.create("BaiducnSplashAd", s));
                    }
                }, placementId, true);


            }
        });
    }
}
