/*
 * Wraps one loaded Toutiao ad, either a TTNativeAd or a TTFeedAd (including the TTDrawFeedAd
 * subtype), behind the AcbNativeAd interface. Through that interface the base class reads the ad's
 * text and image assets, fills its views and receives click and impression events. Which
 * constructor ran fixes the useNativeAd flag, and that flag decides which of the two ad fields the
 * asset getters and registerClickableViews consult; the other field stays null. When the wrapped
 * ad is missing, as after doRelease, those getters return an empty string. Video-style feed ads
 * place the SDK's own view into the primary view, while all others use the base class image
 * rendering.
 */
package net.vallara.ads.adadapter.ToutiaoNativeAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.ToutiaoAdapter.R;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainer;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.common.utils.Logger;

public class ToutiaoNativeAd extends AcbNativeAd {
    private TTNativeAd nativeAd;
    private TTFeedAd feedAd;
    /**
     * True only when built from a TTNativeAd. It decides whether the getters and click
     * registration read nativeAd or feedAd.
     */
    private boolean useNativeAd;
    /**
     * The SDK view for video-style feed ads, fetched on the first fillPrimaryView and reused on
     * later fills instead of asking the SDK again.
     */
    private View adView;

    /**
     * Used for both plain feed ads and draw-feed ads, since a TTDrawFeedAd is accepted as a
     * TTFeedAd. useNativeAd stays false, so the getters read feedAd.
     */
    public ToutiaoNativeAd(AdConfig adConfig, TTFeedAd feedAd) {
        super(adConfig);
        this.feedAd = feedAd;
    }

    public ToutiaoNativeAd(AdConfig adConfig, TTNativeAd nativeAd) {
        super(adConfig);
        this.nativeAd = nativeAd;
        this.useNativeAd = true;
    }

    @Override
    public String getDescription() {
        if (useNativeAd) {
            if (nativeAd == null)
                return "";
            return nativeAd.getDescription();
        }

        if (feedAd == null)
            return "";
        return feedAd.getDescription();
    }

    @Override
    protected void fillPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        // Image mode 5 and draw feed ads render their own (video) view
        if ((feedAd != null && feedAd.getImageMode() == 5)
                || (feedAd instanceof TTDrawFeedAd)) {
            // Caching means a second fill moves the same view instance rather than creating
            // another one.
            if (adView == null) {
                adView = feedAd.getAdView();
            }

            if (adView == null)
                return;

            // An Android view can have only one parent, so it is first detached from any earlier
            // container, such as a previously filled primary view. Without this, addContentView
            // would hit the framework's exception for a child that already has a parent.
            ViewParent parent = adView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }

            primaryView.addContentView(adView);
        } else {
            // Non-video ads use the base image rendering. FIT_XY then stretches the image to the
            // view bounds without keeping its aspect ratio.
            super.fillPrimaryView(context, primaryView);
            ImageView primaryImageView = primaryView.getNormalImageView();
            if (primaryImageView != null) {
                primaryImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    protected boolean isCustomRendered(AcbNativeAdContainer acbNativeAdContainer) {
        return false;
    }

    @Override
    protected void registerClickableViews(View adContainer, List<View> clickableViews) {
        // The two branches differ only in which ad object registers. adContainer must be a
        // ViewGroup, or the cast throws. The same list is passed as both the click list and the
        // creative list, and both click callbacks forward to notifyClicked, so the base class sees
        // either kind of tap as one click.
        if (useNativeAd) {
            if (nativeAd == null)
                return;
            List<View> creativeViews = new ArrayList<View>();
            creativeViews.add(adContainer);
            List<View> clickViewList = new ArrayList<>();
            // The caller's views are copied into a new list that is handed to the SDK.
            clickViewList.addAll(clickableViews);
            nativeAd.registerViewForInteraction((ViewGroup) adContainer, clickViewList, clickViewList, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    Logger.info("AcbToutiaoNativeAd", "onAdClicked");
                    if (ad != null) {
                        notifyClicked();
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    Logger.info("AcbToutiaoNativeAd", "onAdCreativeClick");
                    if (ad != null) {
                        notifyClicked();
                    }
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    // An impression is reported only when the SDK supplies a non-null ad in the
                    // callback.
                    if (ad != null) {
                        Logger.debug("AcbToutiaoNativeAd", "onShow");
                        notifyImpression();
                    }
                }
            });
        } else {
            if (feedAd == null)
                return;
            List<View> creativeViews = new ArrayList<View>();
            creativeViews.add(adContainer);
            List<View> clickViewList = new ArrayList<>();
            clickViewList.addAll(clickableViews);
            feedAd.registerViewForInteraction((ViewGroup) adContainer, clickViewList, clickViewList, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    Logger.info("AcbToutiaoNativeAd", "onAdClicked");
                    if (ad != null) {
                        notifyClicked();
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    Logger.info("AcbToutiaoNativeAd", "onAdCreativeClick");
                    if (ad != null) {
                        notifyClicked();
                    }
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    if (ad != null) {
                        Logger.debug("AcbToutiaoNativeAd", "onShow");
                        notifyImpression();
                    }
                }
            });
        }
    }

    @Override
    public String getTitle() {
        if (useNativeAd) {
            if (nativeAd == null)
                return "";
            return nativeAd.getTitle();
        }

        if (feedAd == null)
            return "";
        return feedAd.getTitle();
    }

    @Override
    protected void bindContainer(AcbNativeAdContainer acbNativeAdContainer) {
        super.bindContainer(acbNativeAdContainer);
        // Clears whatever the ad-choice slot held, makes it visible and adds this vendor's marker
        // icon at its natural size. A container without such a slot is left unchanged.
        ViewGroup adChoice = acbNativeAdContainer.getAdChoiceView();
        if (adChoice != null) {
            adChoice.removeAllViews();
            adChoice.setVisibility(View.VISIBLE);
            ImageView adChoiceImageView = new ImageView(acbNativeAdContainer.getContext());
            adChoiceImageView.setImageResource(R.drawable.tt_choice_ic);
            adChoice.addView(adChoiceImageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public String getSubtitle() {
        return "";
    }

    @Override
    public String getImageUrl() {

        if (useNativeAd) {
            if (nativeAd == null)
                return "";


            // Ads in image mode 5 report no image URL. This matches fillPrimaryView, which shows
            // feed ads in that mode through the SDK view rather than an image.
            int mode = nativeAd.getImageMode();
            if (mode == 5) {
                return "";
            }

            List<TTImage> imageList = nativeAd.getImageList();
            if (imageList == null || imageList.isEmpty())
                return "";

            // Only the first image is used, and a null URL becomes an empty string, so the caller
            // never sees null from this path.
            TTImage image = imageList.get(0);
            String url = image.getImageUrl();
            url = url == null ? "" : url;

            return url;
        }


        if (feedAd == null)
            return "";

        int mode = feedAd.getImageMode();
        if (mode == 5) {
            return "";
        }

        List<TTImage> imageList = feedAd.getImageList();
        if (imageList == null || imageList.isEmpty())
            return "";

        TTImage image = imageList.get(0);
        String url = image.getImageUrl();
        url = url == null ? "" : url;

        return url;
    }

    @Override
    protected void doRelease() {
        // The wrapped ad is dropped by clearing whichever field is non-null, since each
        // constructor sets only one. After that, the asset getters take their empty-string
        // branches.
        super.doRelease();
        if (feedAd != null) {
            feedAd = null;
        } else if (nativeAd != null) {
            nativeAd = null;
        }
    }

    @Override
    public String getIconUrl() {
        if (useNativeAd) {
            if (nativeAd == null)
                return "";

            // An ad without an icon yields an empty string.
            TTImage image = nativeAd.getIcon();
            if (image == null)
                return "";

            return image.getImageUrl();
        }
        if (feedAd == null)
            return "";

        TTImage image = feedAd.getIcon();
        if (image == null)
            return "";

        return image.getImageUrl();
    }

    @Override
    public String getButtonText() {
        if (useNativeAd) {
            if (nativeAd == null)
                return "";

            // Null and empty button text both come back as an empty string.
            String s = nativeAd.getButtonText();
            if (TextUtils.isEmpty(s)) {
                return "";
            } else {
                return s;
            }
        }

        if (feedAd == null)
            return "";

        String s = feedAd.getButtonText();
        if (TextUtils.isEmpty(s)) {
            return "";
        } else {
            return s;
        }
    }

    public void preload() {

    }

    @Override
    public String getPackageName() {
        return "";
    }
}
