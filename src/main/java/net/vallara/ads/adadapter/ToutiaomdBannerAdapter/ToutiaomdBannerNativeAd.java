/*
 * Wraps one mediation ad for the framework's express-ad base, either a banner view that is already
 * loaded or a native express ad that still has to be rendered. For the native form the adapter
 * calls render, whose listener forwards shows and clicks to notifyShown and notifyClicked and runs
 * the success or failure callback it was given. createView then places the express view inside a
 * list-item layout, while the banner form returns its view as it is. doRelease destroys the native
 * ad and drops the view on the ThreadManager handler.
 */
package net.vallara.ads.adadapter.ToutiaomdBannerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;

import net.vallara.ads.adadapter.ToutiaomdAdapter.R;
import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class ToutiaomdBannerNativeAd extends ExpressAd {
    private View bannerView;
    private TTNativeAd nativeAd;
    /**
     * Set only by the TTNativeAd constructor; it decides which form createView builds.
     */
    private boolean isNativeAd = false;

    /**
     * Banner form: the view has already loaded, nativeAd stays null, and render is not used.
     */
    public ToutiaomdBannerNativeAd(AdConfig vendorConfig, View bannerView) {
        super(vendorConfig);
        this.bannerView = bannerView;
    }

    public ToutiaomdBannerNativeAd(AdConfig vendorConfig, TTNativeAd nativeAd) {
        super(vendorConfig);
        this.nativeAd = nativeAd;
        isNativeAd = true;
    }

    @Override
    public View createView(Context context) {
        if (isNativeAd) {
            // Inflated without a parent; the express view is placed in the FrameLayout with this
            // id.
            View nativeView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_native_express, null, false);
            FrameLayout flExpressContainer = nativeView.findViewById(R.id.iv_listitem_express);
            // Overwrites bannerView with the express view, so doRelease clears this reference as
            // well.
            bannerView = nativeAd.getExpressView();
            if (bannerView != null) {
                // An express view that already has a parent is not moved, and the inflated layout
                // is returned without it.
                ViewParent parent = bannerView.getParent();
                //如果parent不为null，说明已经被使用
                if (parent == null) {
                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(bannerView);
                    }
                    FrameLayout.LayoutParams flvideoParam = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // Clears any children the layout defines, then adds the express view at full
                    // width and wrapped height.
                    flExpressContainer.removeAllViews();
                    flExpressContainer.addView(bannerView, flvideoParam);
                }
            }
            return nativeView;
        } else {
            // Banner form returns the stored view, or null once doRelease has cleared it.
            if (bannerView != null) {
                return bannerView;
            } else {
                return null;
            }
        }
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Cleanup is posted to the handler, so the fields are cleared only after doRelease has
        // returned.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (nativeAd != null) {
                    nativeAd.destroy();
                    nativeAd = null;
                }
                if (bannerView != null) {
                    bannerView = null;
                }
            }
        });
    }

    /**
     * With no native ad, as in the banner form, this fails at once. Otherwise the listener set
     * here stays on the ad, so later shows and clicks also reach the framework. Either callback
     * may be null and is then skipped.
     */
    void render(Runnable renderSuccess, Runnable renderFailed) {
        if (nativeAd == null) {
            if (renderFailed != null) {
                renderFailed.run();
            }
            return;
        }
        nativeAd.setTTNativeAdListener(new TTNativeExpressAdListener() {
            @Override
            public void onAdShow() {
                Logger.log("AcbToutiaomdBannerAd", "onAdShow");
                onShown();
            }

            @Override
            public void onAdClick() {
                Logger.log("AcbToutiaomdBannerAd", "onAdClicked");
                onClicked();
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                Logger.log("AcbToutiaomdBannerAd", "onRenderSuccess");
                if (renderSuccess != null) {
                    renderSuccess.run();
                }
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Logger.log("AcbToutiaomdBannerAd", "onRenderFail");
                if (renderFailed != null) {
                    renderFailed.run();
                }
            }
        });
        nativeAd.render();
    }

    protected void onClicked() {
        super.notifyClicked();
    }

    protected void onShown() {
        super.notifyShown();
    }
}
