/*
 * Adds two ad paths to BaseDialog: an express ad loaded at creation into an express_ad_container
 * the subclass layout may include, and a rewarded ad loader, built on the dialog root, that loadAd
 * shows on demand. onCreate runs after BaseDialog has built the root, so both can find their
 * views; onStop releases both. In the rewarded flow the loading flag is set by loadAd and cleared
 * on close, on display failure or on stop. A reward sets a flag that is used up on close by a
 * single onRewardedAdClosed call. Events carry getType() as their "type".
 */
package com.oblario.coin.cn.common.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.oblario.coin.cn.common.ad.AdConfig;
import com.oblario.coin.cn.common.ad.AdLoadingTracker;
import com.oblario.coin.cn.common.ad.NativeAdLoader;
import com.oblario.coin.cn.common.analytics.AdEvents;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.richflower.coin.cn.R;
import com.selvivo.util.Toaster;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.base.ContainerView;
import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.expressad.ExpressAdView;
import net.vallara.autopilot.Autopilot;

public abstract class NativeAdDialog extends BaseDialog {

    private ExpressAdView expressAdView;
    private NativeAdLoader adLoader;

    private ViewGroup adContainer;

    /**
     * Blocks repeat loadAd calls while a rewarded ad is being shown.
     */
    private boolean loading;         //广告加载中
    private boolean rewarded;        //是否已获得奖励
    /**
     * Reset to false each time an express ad is shown and set by the first click, so AdConfig
     * counts one click for each shown ad; a second click on the same ad only sends events.
     */
    private boolean displayed;       //本次展示的广告是否已点击过
    private boolean closed;          //广告是否关闭

    public NativeAdDialog(Activity activity) {
        super(activity);
    }

    /**
     * Does nothing while loading, and also before onCreate or after onStop, when the loader is
     * null. The type is sent again on each call, so the loader always gets the current getType().
     */
    public final void loadAd(String placementName) {
        if (loading)
            return;
        if (adLoader != null) {
            loading = true;
            adLoader.setType(getType());
            adLoader.show(placementName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super must run first, because initAdLoader passes dialogRoot and attachExpressAd
        // searches it.
        super.onCreate(savedInstanceState);
        closed = false;
        initAdLoader();
        attachExpressAd();
    }

    @Override
    protected void onStop() {
        // Nulling the loader makes any later loadAd a no-op; the express view is released and the
        // container emptied.
        super.onStop();
        if (adLoader != null) {
            adLoader.release();
        }
        adLoader = null;
        loading = false;
        if (expressAdView != null) {
            expressAdView.release();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    /**
     * With no root, or a layout without express_ad_container, no express ad is created at all.
     */
    private void attachExpressAd() {
        ConstraintLayout root = dialogRoot;
        if (root == null)
            return;

        ViewGroup container = root.findViewById(R.id.express_ad_container);
        if (container == null)
            return;
        loadExpressAd(container);
    }

    private void loadExpressAd(ViewGroup container) {
        // The chance event is sent before the activity check, so it is counted even when no ad
        // view gets created.
        EventTracker.trackEvent("NativeAd_Chance", "type", getType());
        final Activity activity = getActivity();
        if (activity == null) {
            releaseExpressAd();
            return;
        }
        adContainer = container;
        // Uses the placement that AdConfig maps to "dialog"; setAutoSwitchAd gets 0.
        final ExpressAdView expressAdView = new ExpressAdView(activity, AdConfig.getInstance().getPlacement("dialog"), "");
        expressAdView.setCustomLayout(createContentLayout());
        expressAdView.setAutoSwitchAd(0);
        expressAdView.setExpressAdViewListener(new ExpressAdView.ExpressAdViewListener() {
            @Override
            public void onAdShown(ExpressAdView acbExpressAdView) {
                AdConfig.getInstance().onAdShown("dialog");
                displayed = false;

                Map<String, Object> strProperties = new HashMap<>();
                strProperties.put("type", getType());
                EventTracker.trackEvent("NativeAd_Show", strProperties);
                AdEvents.ecpmCollection(acbExpressAdView.getAdDisplayedCpmInfo(), acbExpressAdView.getAdDisplayedEcpm(), "native");
                AdLoadingTracker.INSTANCE.reset();
            }

            @Override
            public void onAdClicked(ExpressAdView acbExpressAdView) {
                trackClick();
            }
        });

        expressAdView.setAdLoadListener(new ExpressAdView.AdLoadListener() {
            @Override
            public void onAdLoaded(ExpressAdView acbExpressAdView, float v) {
                AdLoadingTracker.INSTANCE.reset();
            }

            @Override
            public void onAdLoadFailed(ExpressAdView acbExpressAdView, AcbError acbError) {
                Map<String, Object> info = new HashMap<>();
                info.put("code", String.valueOf(acbError.getCode()));
                info.put("type", getType());
                // Every load failure is sent as AdErrorCode_Message_Collection with its code; only
                // codes 28 and 29 also send NativeAd_FailShow_Message.
                if (acbError.getCode() == 28 || acbError.getCode() == 29) {
                    EventTracker.trackEvent("NativeAd_FailShow_Message", info);
                }
                EventTracker.trackEvent("AdErrorCode_Message_Collection", info);

                AdLoadingTracker.INSTANCE.reset();
                AdLoadingTracker.INSTANCE.reset();
            }
        });

        this.expressAdView = expressAdView;
        if (adContainer != null) {
            // Attached before loadAd so the ad fills a view that is already in the container.
            adContainer.addView(expressAdView);
        }
        expressAdView.loadAd();
    }

    /**
     * Called only when there is no activity; it also tells AdConfig the "dialog" ad was released.
     */
    private void releaseExpressAd() {
        if (expressAdView != null) {
            expressAdView.release();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        AdConfig.getInstance().onAdReleased("dialog");
        AdLoadingTracker.INSTANCE.reset();
    }

    private ContainerView.Builder createContentLayout() {
        ContainerView.Builder contentLayout = new ContainerView.Builder(R.layout.ad_layout)
                .setContentViewId(R.id.content_text)
                .setTitleViewId(R.id.title_text)
                .setAdTagViewId(R.id.ad_tag_image)
                .setActionViewId(R.id.download_btn)
                .setImageViewId(R.id.image_view)
                .setCornerViewId(R.id.ad_conner);
        return contentLayout;
    }

    private void initAdLoader() {
        // The rewarded loader gets the dialog root as its ViewGroup; its callbacks drive the flags
        // and subclass hooks below.
        adLoader = new NativeAdLoader(getActivity(), (ViewGroup) dialogRoot, new RewardedAd.Listener() {
            @Override
            public void onAdClicked() {
                handleAdClicked();
            }

            @Override
            public void onAdClosed() {
                // onRewardedAdClosed runs only if a reward arrived before close, and the flag is
                // cleared so it runs once per reward.
                if (rewarded) {
                    rewarded = false;
                    onRewardedAdClosed();
                }
                closed = true;
                loading = false;
            }

            @Override
            public void onAdDisplay() {
                // The dialog root is hidden first, then the subclass hook runs.
                hideContent();
                handleAdDisplayed();
            }

            @Override
            public void onAdDisplayFailed(AcbError acbError) {
                // Clearing loading lets loadAd try again after the failure toast.
                loading = false;
                Toaster.showRes(R.string.loading_video_failed);
                handleAdDisplayFailed();
            }

            @Override
            public void onRewarded(int p0) {
                rewarded = true;
            }
        });
    }

    /**
     * 获得奖励后广告关闭时触发
     */
    protected abstract void onRewardedAdClosed();

    /**
     * Subclass hooks; by default they do nothing.
     */
    protected void handleAdDisplayFailed(){

    }

    protected void handleAdDisplayed(){

    }

    protected void handleAdClicked(){

    }

    /**
     * 点击信息流广告时触发
     */
    private void trackClick() {

        Map<String, Object> strProperties = new HashMap<>(1);
        strProperties.put("type", getType());
        EventTracker.trackEvent("NativeAd_Click", strProperties);
        Autopilot.getInstance().getTopic("topic-7w1lw586d").trigger("reward_express_ad_click");
        if (!displayed) {
            AdConfig.getInstance().onAdClicked("dialog");
        }
        displayed = true;
        AdEvents.firstAdClick();
    }
}
