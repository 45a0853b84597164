/*
 * Wraps one Baidu native ad object, built by BaiducnNativeAdapter from the first item of a load
 * result. It exposes that object's text, image URLs, package name and a button label through the
 * AcbNativeAd getters. registerClickableViews ties the caller's views to the ad: clicks reach
 * notifyClicked through handleClick, and the SDK's b() callback reaches notifyImpression through
 * handleShow. bindContainer fills the container's ad-choice slot with an icon.
 */
package net.vallara.ads.adadapter.BaiducnNativeAdapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.baidu.a.a.h;

import java.util.List;

import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainer;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.common.utils.Logger;

public class BaiducnNativeAd extends AcbNativeAd {

    /**
     * Set once by the constructor and never reassigned; every getter reads from it, so it must
     * stay non-null as the constructor annotation requires.
     */
    private h baiduAd;

    public BaiducnNativeAd(AdConfig adConfig, @NonNull h baiduAd) {
        super(adConfig);
        this.baiduAd = baiduAd;
    }

    @Override
    public String getTitle() {
        return baiduAd.b();
    }

    @Override
    protected void registerClickableViews(View containerView, List<View> clickableViews) {

        // One listener instance is shared by all clickable views. It passes the clicked view to
        // baiduAd.b before handleClick, so the SDK call always runs ahead of the framework's click
        // notification.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduAd.b(v);
                handleClick();
            }
        };
        for (View view : clickableViews){
            view.setOnClickListener(listener);

            // Each view is also registered with the SDK on its own. Only the b() callback is acted
            // on, becoming an impression report through handleShow; a() and c() are ignored.
            baiduAd.a(view, new h.a_2() {
                @Override
                public void a() {

                }

                @Override
                public void b() {
                    handleShow();
                }

                @Override
                public void c() {

                }
            });
        }
    }

    protected boolean shouldShowAdChoice(AcbNativeAdContainer container) {
        return false;
    }

    @Override
    public String getDescription() {
        return baiduAd.a();
    }

    @Override
    protected void bindContainer(AcbNativeAdContainer container) {
        super.bindContainer(container);
        // A container without an ad-choice slot gets no icon. Otherwise the slot's existing
        // children are removed first, so binding the same container twice does not stack two
        // icons.
        ViewGroup adChoice= container.getAdChoiceView();
        if (adChoice!= null ){
            adChoice.removeAllViews();
            adChoice.setVisibility(View.VISIBLE);
            AcbNativeAdIconView adIconView = new AcbNativeAdIconView(container.getContext());
            adIconView.setIconUrl(container.getContext(),baiduAd.i());
            adChoice.addView(adIconView);
        }
    }

    public String getLandingUrl() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return baiduAd.d();
    }

    @Override
    public String getImageUrl() {
        return baiduAd.c();
    }

    @Override
    public String getButtonText() {
        // Picks one of two fixed Chinese labels according to the boolean returned by baiduAd.j().
        return baiduAd.j()?"下载":"查看";
    }

    public void onAdShown() {

    }

    @Override
    public String getPackageName() {
        return baiduAd.n();
    }
    /**
     * Logs, then reports the click to the base class; reached only from the shared listener above.
     */
    protected void handleClick() {
        Logger.debug("testOnShow:","onAdClick");
        notifyClicked();
    }

    protected void handleShow() {
        Logger.debug("testOnShow:","onShow");
        notifyImpression();
    }
}
