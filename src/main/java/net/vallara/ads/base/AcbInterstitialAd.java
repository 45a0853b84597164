package net.vallara.ads.base;

import android.app.Activity;

import net.vallara.ads.common.device.AcbError;

/**
 * A full-screen ad. A vendor's ad implements show(Activity) and reports through the notify
 * methods.
 */
public abstract class AcbInterstitialAd extends AcbAd {

    public interface Listener {
        void onAdDisplayed();

        void onAdDisplayFailed(AcbError error);

        void onAdClicked();

        void onAdClosed();
    }

    private Listener listener;

    public AcbInterstitialAd(AdConfig vendorConfig) {
        super(vendorConfig);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, String adChance) {
        setAdChance(adChance);
        show(activity);
    }

    protected abstract void show(Activity activity);

    public void notifyAdDisplayed() {
        logShown();
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    protected void notifyAdDisplayFailed(AcbError error) {
        if (listener != null) {
            listener.onAdDisplayFailed(error);
        }
    }

    protected void notifyAdClicked() {
        logClicked();
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    protected void notifyAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
