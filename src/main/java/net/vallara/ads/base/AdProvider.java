package net.vallara.ads.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.common.device.AcbError;

/**
 * A network SDK that keeps one ad of its own per placement (GDT's rewarded video): a loader asks
 * for a placement's ad (requestLoad), the ad shows through the provider (requestShow), and the
 * SDK's events for a placement go to the loader waiting on it or to the ad shown for it.
 */
public abstract class AdProvider {

    /**
     * A loader (an AdLoader) waiting on a placement; it makes the ad once the placement's ad is in.
     */
    public interface LoadListener {
        AdInstance createAd(AdConfig adConfig);
    }

    /**
     * The ad (a RewardedAd) shown through the provider.
     */
    public interface AdInstance {
        void notifyShown();

        void notifyRewarded();

        void notifyClicked();

        void notifyClosed();
    }

    private final Map<String, LoadListener> loading = new HashMap<>();
    private final Map<String, AdInstance> shown = new HashMap<>();

    public void requestLoad(String placement, LoadListener listener) {
        loading.put(placement, listener);
        loadAd(placement, listener);
    }

    public void cancelLoadRequest(String placement, LoadListener listener) {
        if (loading.get(placement) == listener) {
            loading.remove(placement);
            cancelLoad(placement, listener);
        }
    }

    public void requestShow(String placement, AdInstance ad) {
        shown.put(placement, ad);
        showAd(placement, ad);
    }

    public void releaseAd(String placement, AdInstance ad) {
        if (shown.get(placement) == ad) {
            shown.remove(placement);
        }
        removeAd(placement, ad);
    }

    protected abstract void loadAd(String placement, LoadListener listener);

    protected abstract void cancelLoad(String placement, LoadListener listener);

    protected abstract void showAd(String placement, AdInstance ad);

    protected abstract void removeAd(String placement, AdInstance ad);

    protected void notifyLoaded(String placement) {
        LoadListener listener = loading.remove(placement);
        if (listener != null) {
            AdLoader loader = (AdLoader) listener;
            loader.notifyAdsLoaded(Collections.singletonList((AcbAd) listener.createAd(loader.getConfig())));
        }
    }

    protected void notifyLoadFailed(String placement, AcbError error) {
        LoadListener listener = loading.remove(placement);
        if (listener != null) {
            ((AdLoader) listener).notifyLoadFailed(error);
        }
    }

    protected void notifyShown(String placement) {
        AdInstance ad = shown.get(placement);
        if (ad != null) {
            ad.notifyShown();
        }
    }

    protected void notifyRewarded(String placement) {
        AdInstance ad = shown.get(placement);
        if (ad != null) {
            ad.notifyRewarded();
        }
    }

    protected void notifyClicked(String placement) {
        AdInstance ad = shown.get(placement);
        if (ad != null) {
            ad.notifyClicked();
        }
    }

    protected void notifyClosed(String placement) {
        AdInstance ad = shown.get(placement);
        if (ad != null) {
            ad.notifyClosed();
        }
    }
}
