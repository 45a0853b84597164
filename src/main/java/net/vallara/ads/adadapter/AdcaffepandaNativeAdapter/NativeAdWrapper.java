/*
 * Exposes a loaded AdCaffeNativeAd as a core native ad. The text and URL getters read straight
 * from the SDK object. loadIcon and fillPrimaryView fill the core's views and keep the image, web
 * and progress views they produce. registerClickableViews later hands those kept views to the SDK,
 * so the fill methods must run first or nulls are passed. The listener installed by the
 * constructor turns SDK shows into impressions and clicks into core click events.
 */
package net.vallara.ads.adadapter.AdcaffepandaNativeAdapter;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.native_ad.AdCaffeNativeAd;
import com.ad.adcaffe.adview.native_ad.NativeAdManager;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainer;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public class NativeAdWrapper extends AcbNativeAd {


    /**
     * The view fields start null and are filled only by loadIcon and fillPrimaryView; which of
     * them are set depends on how the ad is rendered.
     */
    private ImageView normalImageView;
    private ImageView progressBar;
    private ImageView iconImageView;
    private WebView webView;
    private AdCaffeNativeAd nativeAd;
    /**
     * Load callbacks are ignored, because the ad is already loaded when the wrapper is built.
     */
    private NativeAdManager.NativeAdListener adListener = new NativeAdManager.NativeAdListener() {
        @Override
        public void onAdLoaded(AdCaffeNativeAd ad) {

        }

        @Override
        public void onFail(Exception e) {

        }

        @Override
        public void onNoAdAvailable() {

        }

        @Override
        public void onShow() {
            notifyImpression();
        }

        @Override
        public void onAdClick() {
            notifyClicked();
        }
    };

    public NativeAdWrapper(AdConfig config, AdCaffeNativeAd nativeAd) {
        super(config);
        this.nativeAd = nativeAd;
        // This replaces the adapter's listener on the ad, so only the wrapper receives show and
        // click events from here on.
        this.nativeAd.setListener(adListener);
    }

    @Override
    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String getDescription() {
        return nativeAd.getDesc();
    }

    public String getSocialContext() {
        // The social context is always an empty string and the package name is always null for
        // this network.
        return "";
    }

    @Override
    public String getImageUrl() {
        return nativeAd.getImageUrl();
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getIconUrl();
    }

    @Override
    public String getButtonText() {
        return nativeAd.getCall_to_action();
    }

    @Override
    public String getPackageName() {
        return null;
    }

    public void onImpression() {

    }

    protected void loadIcon(Context context, AcbNativeAdIconView acbNativeAdIconView) {
        acbNativeAdIconView.setIconUrl(context, this.getIconUrl());
        // The icon view is kept for click registration.
        iconImageView = acbNativeAdIconView.getImageView();
    }

    @Override
    protected void fillPrimaryView(Context context, AcbNativeAdPrimaryView acbNativeAdPrimaryView) {
        Ad ad = nativeAd.getAd();
        // Ads that carry markup are rendered in a web view, others as a plain image.
        if (ad != null && 1 == ad.isadm) {
            // With isadm equal to 1 the adm markup goes into the web view and the progress bar is
            // kept as well. With any other value, or a null Ad, the image URL fills a normal image
            // view and the web and progress fields stay null.
            acbNativeAdPrimaryView.setHtmlContent(context, ad.getAdm());
            webView = acbNativeAdPrimaryView.getWebView();
            progressBar = acbNativeAdPrimaryView.getProgressBar();
        } else {
            acbNativeAdPrimaryView.setImageUrl(context, this.getImageUrl());
            normalImageView = acbNativeAdPrimaryView.getNormalImageView();
        }
    }

    public boolean isClickable() {
        return true;
    }

    @Override
    protected boolean isCustomRendered(final AcbNativeAdContainer admobContainer) {
        // Returning false means the core's own container layout is used rather than an
        // SDK-rendered view.
        return false;
    }

    @Override
    protected void registerClickableViews(View view, List<View> list) {
        // The list must be an ArrayList because of the cast. Any view field not filled earlier is
        // passed as null.
        nativeAd.registerViewForInteraction(view,normalImageView,iconImageView,webView,progressBar,(ArrayList<View>)list);

    }
}
