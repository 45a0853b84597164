/*
 * Wraps one loaded vendor interstitial so the base interstitial framework can show it, forward its
 * click and close events, and free it. The loader builds it with the SDK object, the load activity
 * and a full-screen flag. show then picks the full-screen or regular display call, and doRelease
 * destroys the SDK object.
 */
package net.vallara.ads.adadapter.GdtInterstitialAdapter;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AdConfig;

public class GdtInterstitialAd extends AcbInterstitialAd {

    private UnifiedInterstitialAD interstitialAD;
    private Activity activity;
    private boolean ready = false;
    private boolean fullScreen = false;

    public GdtInterstitialAd(AdConfig adConfig, UnifiedInterstitialAD interstitialAD, Activity activity, boolean fullScreen) {
        super(adConfig);
        this.interstitialAD = interstitialAD;
        this.activity = activity;
        this.ready = true;
        this.fullScreen = fullScreen;
    }

    public void onClick() {
        notifyAdClicked();
    }

    @Override
    protected void show(Activity activity) {
        // ready is set true by the constructor, so in practice this only checks that a non-null
        // SDK object was supplied.
        if (ready && interstitialAD != null) {
            if(this.fullScreen) {
                interstitialAD.showFullScreenAD(activity);
            }else{
                interstitialAD.show();
            }
        }
    }

    public void onClose() {
        notifyAdClosed();
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        if (ready && interstitialAD != null) {
            interstitialAD.destroy();
            activity = null;
        }
    }

    @Override
    public Activity getLoadActivity() {
        return activity;
    }
}
