package net.vallara.ads.base;

import android.app.Activity;

import net.vallara.ads.common.device.AcbError;

/**
 * A rewarded video ad. A vendor's ad implements showAd(Activity) and reports through the notify
 * methods; the reward comes before the close.
 */
public abstract class RewardedAd extends AcbAd {

    public interface Listener {
        void onAdDisplay();

        void onAdDisplayFailed(AcbError error);

        void onAdClicked();

        void onAdClosed();

        void onRewarded(int amount);
    }

    private Listener listener;

    public RewardedAd(AdConfig vendorConfig) {
        super(vendorConfig);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, String adChance) {
        setAdChance(adChance);
        showAd(activity);
    }

    protected abstract void showAd(Activity activity);

    protected void notifyShown() {
        logShown();
        if (listener != null) {
            listener.onAdDisplay();
        }
    }

    protected void notifyDisplayFailed(AcbError error) {
        if (listener != null) {
            listener.onAdDisplayFailed(error);
        }
    }

    protected void notifyClicked() {
        logClicked();
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    protected void notifyRewarded(int amount) {
        logRewarded();
        if (listener != null) {
            listener.onRewarded(amount);
        }
    }

    public void notifyRewarded() {
        notifyRewarded(1);
    }

    protected void notifyClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
