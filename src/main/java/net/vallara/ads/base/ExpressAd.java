package net.vallara.ads.base;

import android.content.Context;
import android.view.View;

/**
 * An ad that renders itself as a view. A vendor's ad implements createView and reports through
 * the notify methods.
 */
public abstract class ExpressAd extends AcbAd {

    public interface Listener {
        void onAdShown(ExpressAd ad);

        void onAdClicked(ExpressAd ad);
    }

    private Listener listener;

    public ExpressAd(AdConfig vendorConfig) {
        super(vendorConfig);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract View createView(Context context);

    public void notifyShown() {
        logShown();
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    protected void notifyClicked() {
        logClicked();
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }
}
