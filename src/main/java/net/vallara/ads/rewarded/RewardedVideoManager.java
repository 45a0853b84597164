/*
 * A lazily created single AdManager for rewarded video. It makes a loader for each placement name,
 * keeps only RewardedAd instances when filtering, and builds fake rewarded ads from the placement
 * id.
 */
package net.vallara.ads.rewarded;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.fake.FakeAdSource;
import net.vallara.ads.fake.FakeRewardedAd;
import net.vallara.ads.load.AdManager;
import net.vallara.ads.load.AdType;

public class RewardedVideoManager extends AdManager {

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    private static volatile RewardedVideoManager instance;

    private RewardedVideoManager() {
        super(AdType.REWARDED_VIDEO);
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating one.
     */
    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            synchronized (RewardedVideoManager.class) {
                if (instance == null) {
                    instance = new RewardedVideoManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected <T extends AcbAd> List<T> filterAds(List<AcbAd> ads) {
        List<RewardedAd> videos = new ArrayList<>();
        for (AcbAd ad : ads) {
            if (ad instanceof RewardedAd) {
                videos.add((RewardedAd) ad);
            }
        }
        return (List<T>) videos;
    }

    public RewardedVideoLoader createLoader(String placementName) {
        return new RewardedVideoLoader(placementName);
    }

    @Override
    protected AcbAd createAd(String placementId) {
        return new FakeRewardedAd(FakeAdSource.createSource(placementId));
    }

}
