/*
 * Holds one GDT express ad view produced by GdtBannerAdapter. It renders the view when the
 * framework asks for one and destroys it on the main thread when released. Clicks matched by the
 * adapter reach notifyClicked through handleClick, and the activity passed in is returned as the
 * load activity.
 */
package net.vallara.ads.adadapter.GdtBannerAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;

import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.ExpressAd;
import net.vallara.common.utils.Logger;

/**
 * 广点通的的banner 广告
 */
public class GdtBannerAd extends ExpressAd {


    /**
     * NativeExpressADView
     */
    public NativeExpressADView adView;

    /**
     * Non-null only for video loads; GdtBannerAdapter passes null for image ads.
     */
    private Activity hostActivity;

    public GdtBannerAd(AdConfig adConfig, NativeExpressADView adView, Activity activity) {
        super(adConfig);
        this.adView = adView;
        hostActivity = activity;
    }

    @Override
    public View createView(Context context) {
        Logger.debug("GdtBanner", "onAdShow()");
        if (adView != null) {
            // render() runs on every createView call. After release adView is null, so this method
            // then returns null.
            adView.render();
        }
        return adView;
    }


    public void handleClick() {
        notifyClicked();
    }

    @Override
    protected void doRelease() {
        super.doRelease();

        // The ad view is destroyed on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The null check inside the posted task makes repeated releases harmless. The
                // first run destroys and clears the view; later runs find null and do nothing.
                if (adView != null) {
                    adView.destroy();
                    adView = null;
                }
            }
        });
    }

    @Override
    public Activity getLoadActivity() {
        return hostActivity;
    }
}
