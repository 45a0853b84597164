package com.ad.adcaffe.adview.rewardedvideo;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.utils.WebViewUtils;
import com.ad.adcaffe.network.AdRequester;
import com.ad.adcaffe.network.NetworkConstants;

public class RewardedVideoController {

    private Context context;
    private Ad ad;
    private RewardedVideoView.RewardedvideoAdListener listener;
    private RewardedVideoView view;
    private AdRequester bidManager;

    public RewardedVideoController(Context context, RewardedVideoView rewardedvideoView) {
        this.context = context;
        this.view = rewardedvideoView;
        this.listener = rewardedvideoView.getRewardedvideoAdListener();
        this.bidManager = new AdRequester(this.context);
    }

    // Invoke show ad.
    public void showAd(RewardedVideoView rewardedvideoView, String requestId, String pid) {
        ad = rewardedvideoView.getAdDisplayed();
        if (ad == null) {
            rewardedvideoView.setVisibility(View.GONE);
            Log.i(NetworkConstants.logTag, "rewardedvideoViewController showAd");
            rewardedvideoView.getRewardedvideoAdListener().onNoAdAvailable(rewardedvideoView);
            return;
        }

        if (ad.isadm == 1) {
            rewardedvideoView.setVisibility(View.VISIBLE);

            rewardedvideoView.getImageView().setVisibility(View.GONE);
            rewardedvideoView.getImageWebView().setVisibility(View.VISIBLE);
            WebViewUtils.loadAdm(rewardedvideoView.getImageWebView(), ad.adm);
            // Report display tracking
            rewardedvideoView.getTracker().reportImpression(ad, requestId, pid);
            rewardedvideoView.getRewardedvideoAdListener().onShow(rewardedvideoView);
            return;
        }
    }

    public void showAdWithUrl(String requestId, String pid) {
        showAd(view, requestId, pid);
    }
}
