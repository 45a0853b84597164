/*
 * Requests rewarded video ads for a placement on a ThreadManager worker thread. On success, every
 * returned ad is added to AdPoolManager under the placement id, and the listener gets only the
 * RewardedAd instances, as filtered by RewardedVideoManager. The controller is built once, lazily,
 * from the manager singleton, and createAd supplies fake rewarded ads.
 */
package net.vallara.ads.rewarded;

import java.util.List;

import net.vallara.AdPoolManager;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.fake.FakeAdSource;
import net.vallara.ads.fake.FakeRewardedAd;
import net.vallara.ads.load.PlacementAdRequest;
import net.vallara.ads.load.PlacementController;

public class RewardedVideoLoader extends PlacementAdRequest {

    public interface LoadListener {
        public void onLoaded(RewardedVideoLoader loader, List<RewardedAd> rewardedVideos);

        public void onError(RewardedVideoLoader loader, AcbError error);
    }

    ;

    /**
     * Package-private, so code outside the package gets loaders through
     * RewardedVideoManager.createLoader.
     */
    RewardedVideoLoader(String placementName) {
        super(placementName);
    }

    @Override
    protected synchronized PlacementController getController() {
        if (controller == null) {
            controller = RewardedVideoManager.getInstance().createController(placementName, placementId);
        }
        return controller;
    }

    /**
     * Returns at once. If listener is null, no callback is passed, so the returned ads are neither
     * reported nor added to the pool.
     */
    public void loadAds(final int count, final LoadListener listener) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Callback callback = null;
                if (listener != null) {
                    callback = new Callback() {
                        @Override
                        public void onLoaded(PlacementAdRequest request, List<AcbAd> ads) {
                            // The pool gets the full unfiltered list before filtering, so ads that
                            // are not RewardedAd are pooled too, even though the listener never
                            // sees them.
                            AdPoolManager.getInstance().addAds(placementId, ads);
                            listener.onLoaded((RewardedVideoLoader) request, RewardedVideoManager.getInstance().filterAds(ads));
                        }

                        @Override
                        public void onError(PlacementAdRequest request, AcbError error) {
                            listener.onError((RewardedVideoLoader) request, error);
                        }
                    };
                }
                requestAds(count, callback);
            }
        });
    }


    @Override
    protected AcbAd createAd() {
        return new FakeRewardedAd(FakeAdSource.createSource(placementId));
    }
}
