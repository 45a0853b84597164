package net.vallara.ads.load;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.common.device.AcbError;
import net.vallara.autopilot.core.AppContext;
import net.vallara.ads.common.device.ThreadManager;

/**
 * A request for ads of one placement. It takes what the placement's pool holds and, for the rest,
 * waits in the placement controller until loads fill it or the load strategy fails it. The
 * callback runs on the main thread. In test mode it is answered with the SDK's fake ads.
 */
public abstract class PlacementAdRequest {

    public interface Callback {
        void onLoaded(PlacementAdRequest request, List<AcbAd> ads);

        void onError(PlacementAdRequest request, AcbError error);
    }

    public final String name;
    protected final String placementName;
    /**
     * Placements are known by their name.
     */
    protected final String placementId;
    protected PlacementController controller;
    private final Set<AcbAd> delivered = new HashSet<>();
    private Callback callback;
    private int need;

    public PlacementAdRequest(String placementName) {
        this.name = getClass().getSimpleName() + "(" + placementName + ")";
        this.placementName = placementName;
        this.placementId = placementName;
    }

    protected abstract PlacementController getController();

    /**
     * A fake ad, for test mode.
     */
    protected abstract AcbAd createAd();

    protected void requestAds(int count, Callback callback) {
        this.callback = callback;
        this.need = count;
        if (LoadSettings.isTestMode()) {
            List<AcbAd> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(createAd());
            }
            deliver(ads);
            return;
        }
        PlacementController controller = getController();
        if (controller == null) {
            onFailed(AcbErrors.create(2, "no config for placement " + placementName));
            return;
        }
        if (tryFill() > 0) {
            controller.requestAdAsync(AppContext.getContext(), this);
        }
    }

    /**
     * Takes what the pool has toward the ads still wanted and hands them on.
     *
     * @return how many ads are still wanted
     */
    int tryFill() {
        List<AcbAd> ads = getController().fetchAds(need, this, placementName);
        need -= ads.size();
        if (!ads.isEmpty()) {
            deliver(ads);
        }
        return need;
    }

    void onFailed(final AcbError error) {
        final Callback target = callback;
        if (target != null) {
            ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    target.onError(PlacementAdRequest.this, error);
                }
            });
        }
    }

    private void deliver(final List<AcbAd> ads) {
        final Callback target = callback;
        if (target != null) {
            ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    target.onLoaded(PlacementAdRequest.this, ads);
                }
            });
        }
    }

    /**
     * A request takes each ad once.
     */
    boolean isDedupeEnabled() {
        return true;
    }

    boolean isDelivered(AcbAd ad) {
        return delivered.contains(ad);
    }

    void markDelivered(AcbAd ad) {
        delivered.add(ad);
    }
}
