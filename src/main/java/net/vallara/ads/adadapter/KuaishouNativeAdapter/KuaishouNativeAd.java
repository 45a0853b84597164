/*
 * Wraps one loaded KsNativeAd so the shared native-ad base class can render and track it. The
 * constructor attaches a download listener that logs each download stage and shows a toast when an
 * app download starts. When rendering, fillPrimaryView puts either a lazily created SDK video view
 * or the base class's image into the primary view, bindContainer fills the ad-choice area with the
 * SDK logo, and registerClickableViews hands the root view to the SDK, whose click and show
 * callbacks become notifyClicked and notifyImpression. After doRelease drops the SDK ad, the
 * getters return empty strings or the default button label, and the callbacks stop forwarding.
 */
package net.vallara.ads.adadapter.KuaishouNativeAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.Toast;

import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdContainer;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;

public class KuaishouNativeAd extends AcbNativeAd {

    /**
     * Backs every getter; set in the constructor and nulled by doRelease, so each reader checks it
     * for null first.
     */
    private KsNativeAd ksNativeAd;
    /**
     * Built once on the first video render and reused by later renders, being re-parented each
     * time.
     */
    private View videoView;
    /**
     * Kept from construction and used for the download toast and the video view, rather than the
     * context passed to fillPrimaryView.
     */
    private Context context;

    public KuaishouNativeAd(AdConfig adConfig, KsNativeAd nativeAdList, Context context){
        super(adConfig);
        ksNativeAd = nativeAdList;
        this.context = context;

        // The listener reads the app name through the constructor argument, not the field, so the
        // toast still works after doRelease nulls ksNativeAd.
        ksNativeAd.setDownloadListener(new KsAppDownloadListener() {
            @Override
            public void onIdle() {
                Logger.debug("AcbKuaishouNativeAd", "onIdle");
            }

            @Override
            public void onDownloadStarted() {
                Toast.makeText(KuaishouNativeAd.this.context, "正在下载 " + nativeAdList.getAppName(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgressUpdate(int i) {
                Logger.debug("AcbKuaishouNativeAd", "onProgressUpdate" + i);
            }

            @Override
            public void onDownloadFinished() {
                Logger.debug("AcbKuaishouNativeAd", "onDownloadFinished");
            }

            @Override
            public void onDownloadFailed() {
                Logger.debug("AcbKuaishouNativeAd", "onDownloadFailed");
            }

            @Override
            public void onInstalled() {
                Logger.debug("AcbKuaishouNativeAd", "onInstalled");
            }
        });
    }

    @Override
    protected boolean isCustomRendered(AcbNativeAdContainer acbNativeAdContainer) {
        // Always false, for any container.
        return false;
    }

    @Override
    public String getDescription() {
        if(ksNativeAd == null){return "";}
        return ksNativeAd.getAdDescription();
    }

    @Override
    protected void fillPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        // The video branch needs a held ad that reports material type 1; every other case,
        // including a released ad, falls back to the base image rendering.
        if (ksNativeAd != null && ksNativeAd.getMaterialType() == 1) {
            //加载视频素材
            if (videoView == null) {
                // The videoStartMuted flag defaults to true, so with no setting the video starts
                // without sound; only an explicit false enables sound.
                boolean videoStartMuted = ConfigUtils.getBoolean(vendorConfig.getVendorConfig(), true, new String[]{"videoStartMuted"});
                KsAdVideoPlayConfig playConfig = new KsAdVideoPlayConfig.Builder()
                        .videoSoundEnable(!videoStartMuted)
                        .dataFlowAutoStart(true)
                        .build();
                videoView = ksNativeAd.getVideoView(this.context, playConfig);
            }
            // If the SDK returns no view, the primary view is left as it is and the next call
            // tries to build the view again.
            if (videoView == null) {
                return;
            }
            // A reused view may still sit in an earlier primary view, and Android rejects adding a
            // view that already has a parent, so it is detached first.
            ViewParent parent = videoView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(videoView);
            }
            primaryView.addContentView(videoView);
        } else {
            //加载图片素材
            super.fillPrimaryView(context, primaryView);
            // FIT_XY stretches the image to fill the view exactly, ignoring aspect ratio; a
            // missing image view is skipped.
            ImageView imageView = primaryView.getNormalImageView();
            if(imageView != null){
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    protected void bindContainer(AcbNativeAdContainer acbNativeAdContainer) {
        super.bindContainer(acbNativeAdContainer);
        // Clears any earlier content, makes the area visible and adds one image holding the SDK
        // logo bitmap; with no ad-choice view nothing is added.
        ViewGroup adChoiceView = acbNativeAdContainer.getAdChoiceView();
        if (adChoiceView != null) {
            adChoiceView.removeAllViews();
            adChoiceView.setVisibility(View.VISIBLE);
            ImageView imageView = new ImageView(acbNativeAdContainer.getContext());
            imageView.setImageBitmap(ksNativeAd.getSdkLogo());
            adChoiceView.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public String getSource() {
        if(ksNativeAd == null){return "";}
        return ksNativeAd.getAdSource();
    }

    public String getSubtitle() {
        return "";
    }

    @Override
    public String getImageUrl() {
        if (ksNativeAd == null) { return "";}
        // Only the first image is used; a null or empty list, or a null URL, yields an empty
        // string rather than null.
        List<KsImage> images = ksNativeAd.getImageList();
        if (images == null || images.isEmpty()) {
            return "";
        }
        String url = images.get(0).getImageUrl();
        if (url == null) { url = ""; }
        return url;
    }

    @Override
    public String getIconUrl() {
        if (ksNativeAd == null) { return "";}
        String iconUrl = ksNativeAd.getAppIconUrl();
        if (iconUrl == null) { iconUrl = ""; }
        return iconUrl;
    }

    @Override
    public String getButtonText() {
        // Falls back to the fixed default label when the ad is released or its action text is null
        // or empty.
        if (ksNativeAd == null) { return "开始下载";}
        String callToAction = ksNativeAd.getActionDescription();
        return TextUtils.isEmpty(callToAction) ? "开始下载" : callToAction;
    }

    @Override
    public String getPackageName() {
        return "";
    }


    public void preload() {

    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // With the reference gone, getters return their fallbacks and the interaction listener
        // stops forwarding events.
        if (ksNativeAd != null) {
            ksNativeAd = null;
        }
    }

    @Override
    protected void registerClickableViews(View root, List<View> clickableViews) {
        if(ksNativeAd == null){return;}
        // Only the root is registered with the SDK; the caller's clickableViews list is not passed
        // on, and the root must be a ViewGroup for the cast to succeed.
        List<View> views = new ArrayList<>();
        views.add(root);
        ksNativeAd.registerViewForInteraction((ViewGroup) root, views, new KsNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                Logger.debug("AcbKuaishouNativeAd", "onAdClicked");
                // Clicks are forwarded only while the ad has not been released; the impression
                // callback below checks the same field.
                if(KuaishouNativeAd.this.ksNativeAd != null){
                    KuaishouNativeAd.this.notifyClicked();
                }
            }
            @Override
            public void onAdShow(KsNativeAd ksNativeAd) {
                if(KuaishouNativeAd.this.ksNativeAd != null){
                    Logger.info("AcbKuaishouNativeAd", "onAdShow");
                    notifyImpression();
                }
            }
        });
    }
}
