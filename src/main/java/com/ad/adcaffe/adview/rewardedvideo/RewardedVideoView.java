package com.ad.adcaffe.adview.rewardedvideo;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.AdcaffeRewardedVideoWebViewBridge;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.utils.AdCaffeView;
import com.ad.adcaffe.adview.utils.AdType;
import com.ad.adcaffe.download.BuyerClickHandler;
import com.ad.adcaffe.network.AdCaffeManager;
import com.ad.adcaffe.network.AdRequester;
import com.ad.adcaffe.network.BidResponse;
import com.ad.adcaffe.network.CallbackRegistry;
import com.ad.adcaffe.network.NetworkConstants;
import com.ad.adcaffe.network.RedirectHandler;
import com.ad.adcaffe.network.TrackReporter;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.UUID;

import net.vallara.ads.R;

public class RewardedVideoView extends AdCaffeView
        implements AdCaffeAd, AdcaffeRewardedVideoWebViewBridge {
    // Ad data from backend
    private Ad adDisplayed;
    private double price;
    private String placementId = "";
    private String admContent = "";
    private String requestId = "";
    private RewardedvideoAdListener adListener;
    private BidRequestListener bidListener;
    private ImageView imageView;
    private WebView webView;
    private ImageButton closeButton;
    private ImageView progressImage;
    private TextView progressInfo;
    private RelativeLayout progressBarContainer;
    private Button timerImage;
    private int buyerType;
    private RewardedVideoController controller;

    private RedirectHandler helper;
    private BuyerClickHandler downloader;
    private TrackReporter tracker;
    private AdRequester bidManager;
    private Gson gson;
    private RewardedVideoView self = this;
    private int clickCount = 0;
    private boolean adLoaded = false;

    public boolean clicked = false;
    public boolean rewarded = false;
    private RewardedVideoActivity activity;

    public RewardedVideoView(Context context) {
        this(context, null);
    }

    public RewardedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        type = AdType.REWARDEDVIDEO;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null when Initialize a BannerView");
        }

        mContext = context.getApplicationContext();
        tracker = new TrackReporter(mContext);
        gson = new Gson();

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        this.setVisibility(View.GONE);

        bidManager = new AdRequester(mContext);
        downloader = new BuyerClickHandler(mContext, tracker);

        try {
            // Load rewarded video layout
            View rootView = inflate(context, R.layout.rewardedvideo_layout, this);

            // Get View Components
            imageView = (ImageView) rootView.findViewById(R.id.rewardedvideo_View);
            imageView.setOnClickListener(imageClickListener);

            webView = (WebView) rootView.findViewById(R.id.rewardedvideo_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCacheMaxSize(100 * 1024 * 1024);
            webView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(webViewClient);
            webView.setVerticalScrollBarEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            webView.addJavascriptInterface(this, "adcaffejava");

            closeButton = (ImageButton) rootView.findViewById(R.id.rewardedvideo_close_button);

            timerImage = (Button) rootView.findViewById(R.id.rewardedvideo_timer_image);

            progressImage = (ImageView) rootView.findViewById(R.id.progress_image);
            progressInfo = (TextView) rootView.findViewById(R.id.progress_info);
            progressBarContainer = (RelativeLayout) rootView.findViewById(R.id.progress_bar_container);
            try {
                Glide.with(mContext).load(Integer.valueOf(R.drawable.loading)).into(progressImage);
            } catch (Exception e) {
                e.printStackTrace();
            }


            isInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();

            isInitSuccess = false;
        }
    }

    public void loadAdFromBid() {
        try {
            BidResponse response = CallbackRegistry.getInstance().takeVideo(placementId);

            if (response == null) {
                bidListener.onFail(new Exception("No reward video ad bid"));
                return;
            }

            adDisplayed = response.getAd();
            price = adDisplayed.price;
            buyerType = adDisplayed.buyertype;
            admContent = response.getAdm();

            bidListener.onResponse(self);
        } catch (Exception e) {
            e.printStackTrace();
            bidListener.onFail(e);
        }
    }

    public void showAd(String pid) {
        if (controller == null) {
            controller = new RewardedVideoController(mContext, this);
        }
        controller.showAdWithUrl(requestId, pid);
    }

    public void requestBid(String pid, BidRequestListener listener) {
        if (!isInitSuccess) {
            Log.e(NetworkConstants.logTag, "rewardedvideo View init failed.");
            listener.onFail(new Exception("Rewardedvideo view init failed"));
            return;
        }
        this.bidListener = listener;
        this.placementId = pid;
        loadAdFromBid();
    }

    private AdRequester.Listener bidCallback = new AdRequester.Listener() {
    };

    View.OnClickListener imageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if (adDisplayed == null || clickCount != 0) {
                    return;
                }

                clickCount++;

                downloader.handleClick(adDisplayed, new BuyerClickHandler.BuyerClickListener() {
                    @Override
                    public void onBuyerTypeThreeClick() {
                        progressBarContainer.setVisibility(VISIBLE);
                        progressInfo.setText("");

                        showProgress();
                    }
                });

                adListener.onClick(self);
            } catch (Exception e) {
                e.printStackTrace();
                adListener.onFail(e);
            }
        }
    };

    public WebViewClient webViewClient = new WebViewClient() {

        public int redirectCount = 0;
        private Ad redirectAd;

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.i("AdCaffe2", "ssl error");
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                if (adDisplayed == null) {
                    return false;
                }

                if (adDisplayed != redirectAd) {
                    redirectAd = adDisplayed;
                    redirectCount = 0;
                }

                if (redirectCount < 1) {
                    if (adListener != null) {
                        adListener.onClick(self);
                        clicked = true;
                    }
                }

                redirectCount++;

                boolean ret = false;

                ret = downloader.handleUrl(adDisplayed, url, redirectCount < 2);

                return ret;
            } catch (Exception e) {
                e.printStackTrace();
                // if some error happens, do nothing
                return false;
            }
        }
    };


    public void notifyLoss(String winner, String placementId, double price, String ext) {
        tracker.reportLoss(adDisplayed, winner, price);
    }

    public void onBidResult(String adType, String requestId, double price, String adm) {
    }

    public void preload() {
        if (!isInitSuccess) {
            Log.e(NetworkConstants.logTag, "Rewardedvideo View init failed.");
            adListener.onFail(new Exception("rewardedvideo view init failed"));
            return;
        }

        if (adDisplayed == null) {
            Log.e(NetworkConstants.logTag, "Bid not attached. Call requestBid() before preload.");
            adListener.onFail(new Exception("Bid not attached"));
            return;
        }

        adLoaded = false;
        if (adDisplayed.buyertype == 1) {
            buyerType = 1;
            adLoaded = true;
            adListener.onLoaded(self);
        } else if (adDisplayed.buyertype == 2) {
            buyerType = 2;
            adLoaded = true;
            tracker.reportNurls(adDisplayed);
            adListener.onLoaded(self);
        } else if (adDisplayed.buyertype == 3) {
            buyerType = 3;
            adLoaded = true;
            adListener.onLoaded(self);
        }

        if (!adLoaded) {
            adListener.onFail(new Exception("Load rewardedvideo ad fail"));
        }
    }

    // Reset state
    public void reset() {
        self.hideProgress();
        adDisplayed = null;
        price = 0;
        adLoaded = false;
        clickCount = 0;
        admContent = "";
        progressInfo.setText("");

        adListener = null;
        bidListener = null;
    }

    public void show() {

        if (!adLoaded) {
            Log.e(NetworkConstants.logTag, "No Ad Loaded. Please load Ad before invoke show method.");
            adListener.onNoAdAvailable(self);
            return;
        }



        requestId = UUID.randomUUID().toString();

        try {
            //Report progress of 0
            int sHeight = AdCaffeManager.getInstance(mContext).getScreenHeight();
            int sWidth = AdCaffeManager.getInstance(mContext).getScreenWidth();
            tracker.reportProgress(0, sWidth, sHeight, requestId, placementId);

            if (!isInitSuccess) {
                Log.e(NetworkConstants.logTag, "Rewardedvideo View init failed.");
                adListener.onNoAdAvailable(self);

                return;
            }

            if (!adLoaded) {
                Log.e("AdCaffe2", "No Ad Loaded. Please load Ad before invoke show method.");
                adListener.onNoAdAvailable(self);
                return;
            }

            if (controller == null) {
                controller = new RewardedVideoController(mContext, this);
            }
            Log.e(NetworkConstants.logTag, "buyertype" + adDisplayed.buyertype);

            if (buyerType == 1) {
                RewardedVideoActivity.rewardedView = self;
                Intent intent = new Intent(mContext, RewardedVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (buyerType == 2) {
                RewardedVideoActivity.rewardedView = self;
                Intent intent = new Intent(mContext, RewardedVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            } else if (buyerType == 3) {
                RewardedVideoActivity.rewardedView = self;
                Intent intent = new Intent(mContext, RewardedVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                Log.e(NetworkConstants.logTag, "buyertype:"+adDisplayed.buyertype+",");
                adListener.onNoAdAvailable(self);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(NetworkConstants.logTag, "Internal error when showing rewardedvideo ad");
            adListener.onFail(e);
        }
    }

    public void showProgress() {
        progressImage.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressImage.setVisibility(View.GONE);
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    protected Ad getAdDisplayed() {
        return adDisplayed;
    }

    public ImageButton getCloseButton() {
        return closeButton;
    }

    public RedirectHandler getHelper() {
        return helper;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public WebView getImageWebView() {
        return webView;
    }

    public double getPrice() {
        return price;
    }

    public RewardedvideoAdListener getRewardedvideoAdListener() {
        return adListener;
    }

    public Button getTimer_image() {
        return timerImage;
    }

    public TrackReporter getTracker() {
        return tracker;
    }

    public String getmPlacementID() {
        return placementId;
    }

    public void setActivity(RewardedVideoActivity activity) {
        this.activity = activity;
    }

    public void setAdDisplayed(Ad adDisplayed) {
        this.adDisplayed = adDisplayed;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setRedirectHint(String hint) {
        progressInfo.setText(hint);
    }

    public void setRewardedvideoAdListener(RewardedvideoAdListener listener) {
        this.adListener = listener;
    }

    public interface RewardedvideoAdListener {

        void onClick(RewardedVideoView ad);

        void onDismiss(RewardedVideoView ad);

        void onFail(Exception e);

        void onLoaded(RewardedVideoView ad);

        void onNoAdAvailable(RewardedVideoView ad);

        void onReward(RewardedVideoView ad);

        void onShow(RewardedVideoView ad);
    }

    @Override
    @JavascriptInterface
    public void onReward(){
        Log.i("adcaffe", "onReward");
        Log.i("12222","on onReward");
        if(activity!=null){
            activity.onRewardEarned();
        }

    }

    @Override
    @JavascriptInterface
    public void onPlayEnd(){
        tracker.reportEndTracers(adDisplayed);
    }

    @JavascriptInterface
    public void pasueVideo(){
        try{
            webView.loadUrl("javascript:pauseVideo()");
            Log.i("12222","pause web view video");

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void resumeVideo(){
        try{
            webView.loadUrl("javascript:resumeVideoPlay()");
            Log.i("12222","resume web view video");

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    @JavascriptInterface
    public void showClose(){
        Log.i("adcaffe", "showClose");
        if(activity!=null){
            activity.showCloseButton();
        }
    }

    @JavascriptInterface
    public void startCountDownCloseButton(long millis){
        Log.i("adcaffe", "startCountDownCloseButton");
        if(activity!=null){
            activity.startCloseCountdown(millis);
        }
    }
}
