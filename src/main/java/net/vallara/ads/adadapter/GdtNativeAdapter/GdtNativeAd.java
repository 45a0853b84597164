/*
 * Adapts one vendor native ad data object to the base native ad. SDK exposure and click events
 * become impression and click notifications, and getters expose the title, description, images and
 * download-button text. Rendering wraps the caller's item view in the SDK's NativeAdContainer and
 * binds the data to it, with a MediaView for pattern type 2. createAdView reads the click views
 * and media view stored by registerClickableViews and fillPrimaryView, so those must run first. A
 * lifecycle callback registered in the constructor resumes or destroys the data for filtered
 * activities, and doRelease unregisters it.
 */
package net.vallara.ads.adadapter.GdtNativeAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.List;

import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainer;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.autopilot.core.AppContext;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.lifecycle.ActivityFilter;

public class GdtNativeAd extends AcbNativeAd {
    private NativeUnifiedADData adData;
    private MediaView mediaView;
    private List<View> clickViews;
    /**
     * Registered on the Application in the constructor and unregistered only in doRelease, and
     * then only if adData is still non-null.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Read once in the constructor from the videoStartMuted key, with true as the fallback;
     * buildVideoOption uses it as the autoplay-muted setting.
     */
    private boolean videoStartMuted = true;
    /**
     * Every callback is empty, so video playback events produce no notifications here.
     */
    private NativeADMediaListener mediaListener = new NativeADMediaListener() {
        @Override
        public void onVideoInit() {
        }

        @Override
        public void onVideoLoading() {
        }

        @Override
        public void onVideoReady() {
        }

        @Override
        public void onVideoLoaded(int i) {
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoResume() {
        }

        @Override
        public void onVideoCompleted() {
        }

        @Override
        public void onVideoError(AdError adError) {
        }

        @Override
        public void onVideoStop() {
        }

        @Override
        public void onVideoClicked() {
        }
    };

    public GdtNativeAd(AdConfig config, NativeUnifiedADData ad) {
        super(config);

        videoStartMuted = ConfigUtils.getBoolean(config.getVendorConfig(), true, new String[]{"videoStartMuted"});

        adData = ad;
        // Exposure and click are the only SDK events mapped to the base class's impression and
        // click notifications; errors and status changes are ignored.
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADError(AdError error) {
            }

            @Override
            public void onADExposed() {
                Logger.debug("testOnShow:", "onShow");
                notifyImpression();
            }

            @Override
            public void onADClicked() {
                Logger.debug("", "");
                notifyClicked();
            }

            @Override
            public void onADStatusChanged() {
            }
        });

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

                // Only activities accepted by ActivityFilter trigger resume or destroy, since an
                // Application-level callback sees every activity.
                if (ActivityFilter.getInstance().matches(activity.getComponentName().getClassName())) {
                    try {
                        if (adData != null) {
                            adData.resume();
                        } else {
                            Log.d("", "NativeUnifiedADData is already released.");
                        }
                    } catch (Exception e) {
                        Log.d("", "Failed to resume nativeUnifiedADData.");
                    }
                }

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (ActivityFilter.getInstance().matches(activity.getComponentName().getClassName())) {
                    // adData is not cleared here, so doRelease still sees it as non-null and
                    // unregisters this callback.
                    if (adData != null) {
                        adData.destroy();
                    }
                    if (mediaView != null) {
                        mediaView = null;
                    }
                }
            }
        };

        AppContext.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 获取广告的标题
     *
     * @return 标题文本
     */
    @Override
    public String getTitle() {
        // Falls back to an empty string after doRelease clears adData; getImageUrl and getIconUrl
        // do the same.
        return adData == null ? "" : adData.getTitle();
    }

    /**
     * 获取广告的描述文案
     *
     * @return 广告描述
     */
    @Override
    public String getDescription() {
        return adData == null ? "" : adData.getDesc();
    }

    @Override
    public String getPackageName() {
        return null;
    }

    /**
     * 获取广告的行动号召文字
     *
     * @return 行动号召文字
     */
    public String getActionText() {
        return "";
    }

    /**
     * 获取广告预览图URL
     *
     * @return 广告预览图URL
     */
    @Override
    public String getImageUrl() {
        return adData == null ? "" : adData.getImgUrl();
    }

    /**
     * 获取广告的Icon 图片
     *
     * @return icon图片url
     */
    @Override
    public String getIconUrl() {
        return adData == null ? "" : adData.getIconUrl();
    }

    /**
     * 根据应用下载状态获取按钮文案
     *
     * @return 按钮文案
     */
    @Override
    public String getButtonText() {
        // Null adData gives a placeholder, and non-app ads get empty text. For app ads the status
        // code picks the text: 4 shows the progress as a percentage (progress 37 gives 37%), and
        // 16 gives the download-failed retry text. Every other status, including 0, yields an
        // empty string.
        if (null == adData) {
            return "……";
        }
        if (!adData.isAppAd()) {
            return "";
        }
        switch (adData.getAppStatus()) {
            case 1:
                return "";
            case 2:
                return "";
            case 4:
                int progress = adData.getProgress();
                // A progress of 0 or less shows no text rather than 0%.
                return progress > 0 ? ("" + adData.getProgress() + "%") : "";
            case 8:
                return "";
            case 16://下载失败
                return "下载失败,点击重试";
            case 0:
            default:
        }
        return "";
    }

    /**
     * 保存可点击的View
     */
    @Override
    protected void registerClickableViews(View primaryView, List<View> clickableViews) {
        // Views are only stored here and are bound later in createAdView; nothing is stored once
        // adData is released.
        if (adData == null) {
            return;
        }
        clickViews = clickableViews;
    }

    public void onDisplay() {
    }

    @Override
    protected boolean isCustomRendered(AcbNativeAdContainer container) {
        return false;
    }

    /**
     * Returns null when videoMute is true. Otherwise it copies a policy of 0 or 1 into the
     * builder, leaving the builder default for other values, and takes muting from
     * videoStartMuted. createAdView calls it with false and 1.
     */
    @Nullable
    public VideoOption buildVideoOption(boolean videoMute, int policy) {
        VideoOption videoOption = null;
        if (videoMute) {
            videoOption = null;
        } else {
            VideoOption.Builder builder = new VideoOption.Builder();
            if (policy == 0) {
                builder.setAutoPlayPolicy(0);
            } else if (policy == 1) {
                builder.setAutoPlayPolicy(1);
            }
            builder.setAutoPlayMuted(videoStartMuted);
            videoOption = builder.build();
        }
        return videoOption;
    }

    @Override
    public View createAdView(final AcbNativeAdContainer container, Context context, View itemView) {
        // isCustomRendered returns false in this class, so the SDK container path below is taken.
        if (isCustomRendered(container)) {
            return super.createAdView(container, context, itemView);
        }

        NativeAdContainer adRootView = new NativeAdContainer(context);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // The item view keeps its own width and height inside the container, or wraps content when
        // it has no layout params.
        adRootView.addView(itemView, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);

        if (null != adData) {
            adData.bindAdToView(context, adRootView, null, clickViews);
            // Pattern type 2 is the same test fillPrimaryView uses to create mediaView, so the
            // MediaView bound here is the one it added to the primary view.
            if (container.getAdPrimaryView() != null && adData.getAdPatternType() == 2) {
                adData.bindMediaView(mediaView, buildVideoOption(false, 1), mediaListener);
            }
        }
        return adRootView;
    }

    @Override
    protected void fillPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        // For pattern type 2 the primary view hosts a new MediaView, stored for createAdView;
        // otherwise the base image view is used and stretched with FIT_XY.
        if (null != adData && adData.getAdPatternType() == 2) {
            mediaView = new MediaView(context);
            primaryView.addContentView(mediaView);
        } else {
            super.fillPrimaryView(context, primaryView);
            ImageView imageView = primaryView.getNormalImageView();
            if (imageView != null) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    protected void bindContainer(AcbNativeAdContainer container) {
        super.bindContainer(container);
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // The lifecycle callback is unregistered and the listener cleared before destroy, so no
        // more resume calls or notifications reach this ad. adData is then nulled, so each getter
        // falls back to its empty value.
        if (adData != null) {

            AppContext.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

            adData.setNativeAdEventListener(null);
            adData.destroy();
            adData = null;
        }
        if (mediaView != null) {
            mediaView = null;
        }
    }
}
