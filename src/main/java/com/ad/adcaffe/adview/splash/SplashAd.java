package com.ad.adcaffe.adview.splash;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.utils.AdCaffeView;
import com.ad.adcaffe.download.BuyerClickHandler;
import com.ad.adcaffe.network.BidResponse;
import com.ad.adcaffe.network.CallbackRegistry;
import com.ad.adcaffe.network.TrackReporter;

import net.vallara.ads.R;

/**
 * A splash ad: takes its placement's bid, then shows the ad in the given container for
 * SHOW_MILLIS, with a skip button.
 */
public class SplashAd extends AdCaffeView implements AdCaffeAd {
    public static final long SHOW_MILLIS = 5000;

    private final TrackReporter tracker;
    private final BuyerClickHandler downloader;
    private Ad ad;
    private String placementId = "";
    private boolean adLoaded = false;
    private SplashAdListener listener;
    private CountDownTimer timer;
    private boolean timerRunning;

    public SplashAd(Activity activity) {
        super(activity, null);
        tracker = new TrackReporter(mContext);
        downloader = new BuyerClickHandler(mContext, tracker);
        isInitSuccess = true;
    }

    /**
     * Takes the bid the ad server gave the placement (CallbackRegistry) and hands this ad to
     * listener; fails when there is none.
     */
    public void requestBid(String pid, BidRequestListener listener) {
        placementId = pid;
        BidResponse response = CallbackRegistry.getInstance().takeSplash(pid);
        if (response == null || response.getAd() == null) {
            listener.onFail(new Exception("No splash ad bid"));
            return;
        }
        ad = response.getAd();
        listener.onResponse(this);
    }

    public void preload() {
        if (ad == null) {
            listener.onFail(new Exception("Bid not attached"));
            return;
        }
        tracker.reportNurls(ad);
        adLoaded = true;
        listener.onLoaded(this);
    }

    public void showAd(ViewGroup container) {
        if (!adLoaded) {
            listener.onNoAdAvailable(this);
            return;
        }
        showCreative(ad, downloader, new Runnable() {
            @Override
            public void run() {
                listener.onClick(SplashAd.this);
            }
        });
        final Button skipButton = new Button(getContext());
        skipButton.setText(R.string.adcaffe_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                timerRunning = false;
                listener.onDismiss(SplashAd.this);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(skipButton, params);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tracker.reportImpression(ad, "splash", placementId);
        listener.onShow(this);
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(SHOW_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                timerRunning = false;
                listener.onTimerFinish(SplashAd.this);
            }
        }.start();
        timerRunning = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timerRunning) {
            timer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public interface SplashAdListener {
        void onClick(SplashAd splashAd);

        void onDismiss(SplashAd splashAd);

        void onFail(Exception e);

        void onLoaded(SplashAd splashAd);

        void onNoAdAvailable(SplashAd splashAd);

        void onShow(SplashAd splashAd);

        void onTimerFinish(SplashAd splashAd);
    }
}
