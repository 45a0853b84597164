/*
 * Wraps one loaded native ad from the mediation SDK so the base native-ad class can show it. The
 * getters return the SDK's text and image fields, or empty strings once the ad reference is null.
 * fillPrimaryView chooses between two paths by image mode. Template ads are rendered by the SDK,
 * and their view is sized and placed into the primary view when rendering succeeds. Other ads use
 * the base-class fill, and the image view is then stretched. Both paths install a listener that
 * forwards shows and clicks as impression and click notifications, and registerClickableViews
 * hands the views to the SDK ad.
 */
package net.vallara.ads.adadapter.ToutiaomdNativeAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdListener;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.ToutiaomdAdapter.R;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainer;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.common.utils.Logger;

public class ToutiaomdNativeAd extends AcbNativeAd {

    /**
     * Set by the constructor and cleared by doRelease. Every accessor that checks it returns its
     * default once it is null.
     */
    private TTNativeAd nativeAd;

    public ToutiaomdNativeAd(AdConfig vendorConfig, TTNativeAd nativeAd) {
        super(vendorConfig);
        this.nativeAd = nativeAd;
    }


    @Override
    public String getDescription() {
        if (nativeAd == null) {
            return "";
        }

        return nativeAd.getDescription();
    }

    /**
     * Holds the rendered template view after onRenderSuccess. It stays null on the non-template
     * path or when rendering fails.
     */
    private View expressView;
    @Override
    protected void fillPrimaryView(final Context context, final AcbNativeAdPrimaryView primaryView) {
        // 图片模式 5 为模板渲染广告
        if (null != nativeAd && nativeAd.getAdImageMode() == 5) {
            // The container is inflated without being attached to primaryView. It is added to
            // primaryView only inside a successful render callback.
            FrameLayout adContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.listitem_ad_native_express, primaryView, false).findViewById(R.id.iv_listitem_express);
            // The listener is set before render() below, because render results arrive through it.
            nativeAd.setTTNativeAdListener(new TTNativeExpressAdListener() {
                @Override
                public void onAdShow() {
                    Logger.debug("AcbToutiaomdNativeAd", "onAdShow");
                    notifyImpression();

                }

                @Override
                public void onAdClick() {
                    Logger.debug("AcbToutiaomdNativeAd", "onAdClicked");
                    notifyClicked();
                }
                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    //返回view的宽高
                    Logger.debug("AcbToutiaomdNativeAd", "onRenderSuccess");
                    expressView = nativeAd.getExpressView();
                    if (expressView != null) {
                        // Only a view without a parent is attached. A view that is already in a
                        // hierarchy is left where it is, and nothing is added to the primary view.
                        ViewParent parent = expressView.getParent();
                        if (null == parent) {
                            if (parent != null && parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(expressView);
                            }
                            nativeAd.getExpressView();
                            int w, h;
                            float width = v;
                            float height = v1;
                            // -1 and -2 equal MATCH_PARENT and WRAP_CONTENT, so a size reported in
                            // that form is passed through unchanged.
                            if (width == -1 && height == -2) {
                                w = ViewGroup.LayoutParams.MATCH_PARENT;
                                h = ViewGroup.LayoutParams.WRAP_CONTENT;
                            } else {

                                // Otherwise the view spans the screen width and keeps the reported
                                // aspect ratio. For example, a 600x300 report on a 1080-pixel-wide
                                // screen gives h = 1080 * 300 / 600 = 540.
                                w = UIUtils.getScreenWidth(context);
                                float expectExpressHeight = w * height / width;
                                h = (int) expectExpressHeight;
                            }
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
                            // Clearing the container first means a repeated render callback still
                            // leaves only one express view inside it.
                            adContainer.removeAllViews();
                            adContainer.addView(expressView, layoutParams);
                            primaryView.addContentView(adContainer);
                        }
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    Logger.debug("AcbToutiaomdNativeAd", "onRenderFail");
                }
            });
            // Starts rendering. The view appears only in onRenderSuccess; onRenderFail just logs,
            // which leaves the primary view empty.
            nativeAd.render();

        } else {
            // Non-template ads use the base-class fill. The listener here forwards only shows and
            // clicks.
            super.fillPrimaryView(context, primaryView);
            nativeAd.setTTNativeAdListener(new TTNativeAdListener() {
                @Override
                public void onAdShow() {
                    Logger.debug("AcbToutiaomdNativeAd", "onShow");
                    notifyImpression();

                }

                @Override
                public void onAdClick() {
                    Logger.debug("AcbToutiaomdNativeAd", "onAdClicked");
                    notifyClicked();
                }
            });
            // FIT_XY stretches the image to the view bounds and ignores its aspect ratio.
            ImageView imageView = primaryView.getNormalImageView();
            if (imageView != null) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }


    @Override
    protected void registerClickableViews(final View nativeView, final List<View> clickViews) {
        // Once doRelease has dropped the ad, registration is skipped.
        if (nativeAd == null) {
            return;
        }

        // The root view goes into the SDK's first list and the caller's views into its second.
        // Both lists are fresh ArrayLists, so the caller's own list is not passed to the SDK.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(nativeView);
        List<View> creativeList = new ArrayList<>();
        creativeList.addAll(clickViews);
        nativeAd.registerView((ViewGroup) nativeView, clickViewList, creativeList, null);


    }


    @Override
    protected boolean isCustomRendered(AcbNativeAdContainer adContainer) {
        // Always false for this ad, whatever container is passed in.
        return false;
    }

    @Override
    public String getTitle() {
        if (nativeAd == null) {
            return "";
        }

        return nativeAd.getTitle();
    }


    @Override
    protected void bindContainer(AcbNativeAdContainer adContainer) {
        super.bindContainer(adContainer);
        // When the container has an ad-choice slot, its contents are replaced by a single logo
        // image at its natural size. Without a slot, nothing changes.
        ViewGroup adChoiceViewCustomRout = adContainer.getAdChoiceView();
        if (adChoiceViewCustomRout != null) {
            adChoiceViewCustomRout.removeAllViews();
            adChoiceViewCustomRout.setVisibility(View.VISIBLE);
            ImageView logoIv = new ImageView(adContainer.getContext());
            logoIv.setImageResource(R.drawable.tt_choice_ic);
            adChoiceViewCustomRout.addView(logoIv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public String getSubtitle() {
        return "";
    }

    @Override
    public String getImageUrl() {
        if (nativeAd == null) {
            return "";
        }

        // Template ads report no image URL, since their content is the rendered express view.
        if (nativeAd.getAdImageMode() == 5)
            return "";
        else
            return nativeAd.getImageUrl();
    }


    @Override
    public String getIconUrl() {
        if (nativeAd == null) {
            return "";
        }

        return nativeAd.getIconUrl();
    }

    @Override
    public String getButtonText() {
        // This fallback label is returned when the ad is gone or the SDK gives an empty action
        // text.
        String defaultText = "开始下载";
        if (nativeAd == null) {
            return defaultText;
        }
        String text = nativeAd.getActionText();
        if (TextUtils.isEmpty(text)) {
            return defaultText;
        }

        return text;
    }

    public void prepare() {

    }

    @Override
    public String getPackageName() {
        return nativeAd.getPackageName();
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Only the reference is dropped, so the getters fall back to their defaults afterwards;
        // the SDK ad object itself is not destroyed here.
        if (nativeAd != null) {
            nativeAd = null;
        }
    }

}
