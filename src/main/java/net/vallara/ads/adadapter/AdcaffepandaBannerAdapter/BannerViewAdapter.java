/*
 * Presents an already loaded BannerView as an ExpressAd. createView swaps in a listener that
 * forwards shows and clicks to notifyShown and notifyClicked, starts display with showAd and
 * returns that same view. release clears the reference after the base release.
 */
package net.vallara.ads.adadapter.AdcaffepandaBannerAdapter;

import android.content.Context;
import android.view.View;

import com.ad.adcaffe.adview.banner.BannerView;

import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.base.AdConfig;

public class BannerViewAdapter extends ExpressAd {

    private BannerView bannerView;

    public BannerViewAdapter(AdConfig plaConfig, BannerView bannerView) {
        super(plaConfig);
        this.bannerView = bannerView;
    }

    @Override
    public View createView(Context context) {
        // Replaces the loader's listener on this view, so from here on the view's callbacks come
        // only to this class.
        bannerView.setBannerAdListener(bannerAdListener);
        bannerView.showAd();
        return bannerView;
    }

    @Override
    public void release() {
        super.release();
        if (null != bannerView) {
            bannerView = null;
        }
    }

    private BannerView.BannerAdListener bannerAdListener = new BannerView.BannerAdListener() {
        @Override
        public void onLoaded(BannerView view) {

        }

        @Override
        public void onShow(BannerView view) {
            notifyShown();
        }

        @Override
        public void onClick(BannerView view) {
            notifyClicked();
        }

        @Override
        public void onFail(Exception e) {

        }

        @Override
        public void onNoAdAvailable(BannerView view) {

        }
    };
}
