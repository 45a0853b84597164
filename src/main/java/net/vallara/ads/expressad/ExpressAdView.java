package net.vallara.ads.expressad;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import net.vallara.ads.base.ContainerView;
import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.expressad.nativead.NativeExpressAd;

/**
 * A view that loads an express ad of its placement and shows it; a native ad is shown in the
 * app's custom layout when one is set. With an auto-switch interval it loads the next ad that
 * many seconds after one is shown.
 */
public class ExpressAdView extends FrameLayout {

    public interface ExpressAdViewListener {
        void onAdShown(ExpressAdView view);

        void onAdClicked(ExpressAdView view);
    }

    public interface AdLoadListener {
        void onAdLoaded(ExpressAdView view, float ecpm);

        void onAdLoadFailed(ExpressAdView view, AcbError error);
    }

    private final String placementName;
    private final String adChance;
    private ContainerView.Builder customLayout;
    private int autoSwitchSeconds;
    private ExpressAdViewListener viewListener;
    private AdLoadListener loadListener;
    private ExpressAd shownAd;
    private boolean released;
    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public ExpressAdView(Context context, String placementName, String adChance) {
        super(context);
        this.placementName = placementName;
        this.adChance = adChance;
    }

    public void setCustomLayout(ContainerView.Builder customLayout) {
        this.customLayout = customLayout;
    }

    public void setAutoSwitchAd(int seconds) {
        this.autoSwitchSeconds = seconds;
    }

    public void setExpressAdViewListener(ExpressAdViewListener listener) {
        this.viewListener = listener;
    }

    public void setAdLoadListener(AdLoadListener listener) {
        this.loadListener = listener;
    }

    public void loadAd() {
        ExpressAdManager.getInstance().createLoader(placementName).loadAds(1, new ExpressAdLoader.LoadListener() {
            @Override
            public void onLoaded(ExpressAdLoader loader, List<ExpressAd> ads) {
                if (released || ads.isEmpty() || ads.get(0) == null) {
                    if (released) {
                        for (ExpressAd ad : ads) {
                            if (ad != null) {
                                ad.release();
                            }
                        }
                    }
                    return;
                }
                show(ads.get(0));
                if (loadListener != null) {
                    loadListener.onAdLoaded(ExpressAdView.this, ads.get(0).getEcpm());
                }
            }

            @Override
            public void onError(ExpressAdLoader loader, AcbError error) {
                if (!released && loadListener != null) {
                    loadListener.onAdLoadFailed(ExpressAdView.this, error);
                }
            }
        });
    }

    private void show(ExpressAd ad) {
        if (shownAd != null) {
            shownAd.release();
        }
        shownAd = ad;
        ad.setAdChance(adChance);
        ad.setListener(new ExpressAd.Listener() {
            @Override
            public void onAdShown(ExpressAd ad) {
                if (viewListener != null) {
                    viewListener.onAdShown(ExpressAdView.this);
                }
                if (autoSwitchSeconds > 0) {
                    ThreadManager.getInstance().getMainHandler().postDelayed(switchTask, autoSwitchSeconds * 1000L);
                }
            }

            @Override
            public void onAdClicked(ExpressAd ad) {
                if (viewListener != null) {
                    viewListener.onAdClicked(ExpressAdView.this);
                }
            }
        });
        View view = customLayout != null && ad instanceof NativeExpressAd
                ? ((NativeExpressAd) ad).createView(getContext(), customLayout) : ad.createView(getContext());
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public float getAdDisplayedCpmInfo() {
        return shownAd == null ? 0 : shownAd.getCpmInfo();
    }

    public float getAdDisplayedEcpm() {
        return shownAd == null ? 0 : shownAd.getEcpm();
    }

    /**
     * Frees the ad shown; nothing is loaded or reported after this.
     */
    public void release() {
        released = true;
        ThreadManager.getInstance().getMainHandler().removeCallbacks(switchTask);
        removeAllViews();
        if (shownAd != null) {
            shownAd.release();
            shownAd = null;
        }
    }
}
