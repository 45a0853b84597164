package net.vallara.ads.interstitialad.ExpressInterstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.ads.interstitialad.ExpressInterstitial.effect.ExpressEffectView;

/**
 * An express ad shown as an interstitial: its view in the effect layout ("effectStyle" of the
 * vendor config) over the whole Activity, which its close button finishes.
 */
public class ExpressInterstitialAd extends AcbInterstitialAd {
    private final ExpressAd expressAd;

    public ExpressInterstitialAd(AdConfig vendorConfig, ExpressAd expressAd) {
        super(vendorConfig);
        this.expressAd = expressAd;
    }

    public ExpressAd getAdView() {
        return expressAd;
    }

    @Override
    protected void show(Activity activity) {
        expressAd.setListener(new ExpressAd.Listener() {
            @Override
            public void onAdShown(ExpressAd ad) {
                notifyAdDisplayed();
            }

            @Override
            public void onAdClicked(ExpressAd ad) {
                notifyAdClicked();
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        ExpressEffectView.EffectStyle style = ExpressEffectView.EffectStyle.fromName(ConfigUtils.getString(vendorConfig.getVendorConfig(), "express_2", "effectStyle"));
        View view = ExpressEffectView.inflate(activity, content, style, this);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                notifyAdClosed();
            }
        });
        content.addView(view);
    }

    @Override
    protected void doRelease() {
        expressAd.release();
    }
}
