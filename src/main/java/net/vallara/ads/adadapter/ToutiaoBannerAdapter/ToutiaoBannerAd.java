/*
 * Wraps a single TTNativeExpressAd as an ExpressAd and forwards the SDK's click and show callbacks
 * to notifyClicked and notifyShown. The first constructor takes a view that is already rendered,
 * and createView hands that view out. The second keeps only the ad and stretches its express view
 * to MATCH_PARENT, so createView renders the ad on demand. doRelease runs the base release first,
 * then destroys the SDK ad and drops the view on the ThreadManager handler.
 */
package net.vallara.ads.adadapter.ToutiaoBannerAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.ExpressAd;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class ToutiaoBannerAd extends ExpressAd {
    /**
     * Starts true and is never changed in this class, so createView returns the cached view
     * whenever one was supplied.
     */
    private boolean useCachedView = true;
    private TTNativeExpressAd expressAd;
    private View adView;

    public ToutiaoBannerAd(AdConfig adConfig, View view, TTNativeExpressAd expressAd) {
        super(adConfig);
        adView = view;
        this.expressAd = expressAd;
        // Dismiss, render failure and render success are only logged, so clicks and shows are the
        // only events that reach the base class.
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.debug("AcbToutiaoBannerAd" + "onAdClicked");
                notifyClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.debug("AcbToutiaoBannerAd" + "onAdShow");
                notifyShown();
            }

            @Override
            public void onAdDismiss() {
                Logger.debug("AcbToutiaoBannerAd" + "onAdDismiss");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.debug("AcbToutiaoBannerAd" + "onError ====> errorCode = " + code + " errorMsg = " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
    }

    @Override
    public View createView(Context context) {
        // With no cached view, as after the second constructor, the ad is rendered here and its
        // express view is returned; the Context argument is not used.
        if (useCachedView && adView != null) {
            return adView;
        } else {
            expressAd.render();
            return expressAd.getExpressAdView();
        }
    }

    /**
     * Used for interstitial and banner results that arrive unrendered; adView stays null, so
     * createView does the rendering.
     */
    public ToutiaoBannerAd(AdConfig adConfig, TTNativeExpressAd ttNativeExpressAd) {
        super(adConfig);
        expressAd = ttNativeExpressAd;
        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.verbose("AcbToutiaoBannerAd", "onAdClicked");
                notifyClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.verbose("AcbToutiaoBannerAd", "");
                notifyShown();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.verbose("AcbToutiaoBannerAd", "onRenderFail");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.verbose("AcbToutiaoBannerAd", "onRenderSuccess");
            }
        });

        // Existing layout params are widened to MATCH_PARENT, or new ones are created if the view
        // has none, so the ad fills any container it is added to.
        ViewGroup.LayoutParams layoutParams = ttNativeExpressAd.getExpressAdView().getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ttNativeExpressAd.getExpressAdView().setLayoutParams(layoutParams);
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // The base release runs on the calling thread, while destroying the ad is posted; setting
        // expressAd to null lets a repeated release skip destroy.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (expressAd != null) {
                    expressAd.destroy();
                    expressAd = null;
                }

                if (adView != null) {
                    adView = null;
                }
            }
        });
    }
}
