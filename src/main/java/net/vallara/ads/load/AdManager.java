package net.vallara.ads.load;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.AdPoolManager;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.autopilot.core.AppContext;
import net.vallara.ads.common.device.ConfigUtils;

/**
 * The placements of one ad format: a PlacementController a placement, made from the format's
 * section of the ad config the first time the placement is used.
 */
public abstract class AdManager {
    private final AdType adType;
    private final Map<String, PlacementController> controllers = new HashMap<>();

    protected AdManager(AdType adType) {
        this.adType = adType;
    }

    /**
     * The ads of the format among the given ones, wrapped where the format shows other kinds.
     */
    protected abstract <T extends AcbAd> List<T> filterAds(List<AcbAd> ads);

    /**
     * A fake ad of the placement, for test mode.
     */
    protected abstract AcbAd createAd(String placementId);

    /**
     * The placement's controller; null when the ad config has no such placement.
     */
    public synchronized PlacementController createController(String placementName, String placementId) {
        PlacementController controller = controllers.get(placementName);
        if (controller == null) {
            Map<String, Object> section = ConfigUtils.getSection(AdConfigHelper.getConfigMap(), adType.getConfigKey(), placementName);
            PlacementConfig config = PlacementConfig.create(adType.getName(), placementName, section);
            if (config == null) {
                return null;
            }
            controller = new PlacementController(AppContext.getContext(), config, null);
            controllers.put(placementName, controller);
            AdPoolManager.getInstance().register(placementId, controller);
        }
        return controller;
    }

    /**
     * Starts the placements this process uses: each begins to fill its pool as its preload
     * config says.
     */
    public void activePlacementInProcess(String... placementNames) {
        for (String placementName : placementNames) {
            createController(placementName, placementName);
        }
    }

    /**
     * Up to count ads from the placement's pool, at once; fewer, or none, when it has fewer.
     */
    public <T extends AcbAd> List<T> fetch(String placementName, int count) {
        List<AcbAd> ads = new ArrayList<>();
        if (LoadSettings.isTestMode()) {
            for (int i = 0; i < count; i++) {
                ads.add(createAd(placementName));
            }
        } else {
            PlacementController controller = createController(placementName, placementName);
            if (controller != null) {
                ads = controller.fetchAds(count, null, placementName);
            }
        }
        return filterAds(ads);
    }

    /**
     * Asks the placement to hold count ads.
     */
    public void preload(int count, String placementName) {
        PlacementController controller = createController(placementName, placementName);
        if (controller != null) {
            controller.preload(AppContext.getContext(), count);
        }
    }
}
