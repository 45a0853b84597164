package com.oblario.coin.cn.common.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.oblario.coin.cn.common.analytics.AdEvents;

import java.util.List;

import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.rewarded.RewardedVideoLoader;
import net.vallara.ads.rewarded.RewardedVideoManager;

/**
 * Shows a rewarded ad of a slot (AdConfig name) on an activity: a preloaded one at once, else one
 * loaded for it (the container, when given, is disabled meanwhile). The listener hears display,
 * reward and close; the type names the showing screen in the reward events.
 */
public final class NativeAdLoader {
    private final Activity activity;
    private final ViewGroup container;
    private final RewardedAd.Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String type = "";
    private RewardedAd ad;
    private boolean released;

    public NativeAdLoader(Activity activity, ViewGroup container, RewardedAd.Listener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    public NativeAdLoader(Activity activity, RewardedAd.Listener listener) {
        this(activity, null, listener);
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public void show(String name) {
        final String placement = AdConfig.getInstance().getPlacement(name);
        List<RewardedAd> ads = RewardedVideoManager.getInstance().fetch(placement, 1);
        if (ads != null && !ads.isEmpty()) {
            showAd(ads.get(0), placement);
            return;
        }
        AdLoadingTracker.INSTANCE.start();
        setContainerEnabled(false);
        RewardedVideoManager.getInstance().createLoader(placement).loadAds(1, new RewardedVideoLoader.LoadListener() {
            @Override
            public void onLoaded(RewardedVideoLoader loader, final List<RewardedAd> rewardedVideos) {
                mainHandler.post(() -> {
                    AdLoadingTracker.INSTANCE.reset();
                    setContainerEnabled(true);
                    if (released) {
                        return;
                    }
                    if (rewardedVideos.isEmpty()) {
                        listener.onAdDisplayFailed(new AcbError(1, "no rewarded ad for " + placement));
                    } else {
                        showAd(rewardedVideos.get(0), placement);
                    }
                });
            }

            @Override
            public void onError(RewardedVideoLoader loader, final AcbError error) {
                mainHandler.post(() -> {
                    AdLoadingTracker.INSTANCE.reset();
                    setContainerEnabled(true);
                    if (!released) {
                        listener.onAdDisplayFailed(error);
                    }
                });
            }
        });
    }

    private void showAd(RewardedAd rewardedAd, final String placement) {
        ad = rewardedAd;
        rewardedAd.setListener(new RewardedAd.Listener() {
            @Override
            public void onAdDisplay() {
                AdEvents.rewardAdShow(type);
                listener.onAdDisplay();
            }

            @Override
            public void onAdDisplayFailed(AcbError error) {
                listener.onAdDisplayFailed(error);
            }

            @Override
            public void onAdClicked() {
                AdEvents.firstAdClick();
                listener.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
                RewardedVideoManager.getInstance().preload(1, placement);
            }

            @Override
            public void onRewarded(int amount) {
                AdEvents.rewardAdReward(type);
                listener.onRewarded(amount);
            }
        });
        rewardedAd.show(activity, type);
    }

    private void setContainerEnabled(boolean enabled) {
        if (container != null) {
            container.setEnabled(enabled);
        }
    }

    public void release() {
        released = true;
        if (ad != null) {
            ad.release();
            ad = null;
        }
    }
}
