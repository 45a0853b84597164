package net.vallara;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.load.PlacementController;

/**
 * The ad pools of the process, by placement id: ads added for a placement go to its controller's
 * pool.
 */
public class AdPoolManager {
    private static final AdPoolManager instance = new AdPoolManager();
    private final Map<String, PlacementController> pools = new HashMap<>();

    public static AdPoolManager getInstance() {
        return instance;
    }

    public synchronized void register(String placementId, PlacementController controller) {
        pools.put(placementId, controller);
    }

    public synchronized void addAds(String placementId, List<AcbAd> ads) {
        PlacementController controller = pools.get(placementId);
        if (controller != null) {
            controller.addAds(ads);
        }
    }
}
