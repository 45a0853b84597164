package net.vallara.ads.load.loader;

import net.vallara.common.utils.Logger;
import net.vallara.ads.load.PlacementConfig;

/**
 * Fills the pool and the pending requests from the whole waterfall.
 */
public class NormalLoadStrategy extends LoadStrategy {
    private String reason;

    public NormalLoadStrategy(PlacementConfig.AdResult ads, PlacementConfig.LoadConfig loadConfig) {
        super(ads, loadConfig);
    }

    /**
     * Why the next run starts: "loader" (a request waits), "preload" or "auto".
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    public void start() {
        Logger.debug("NormalLoadStrategy", "start: " + reason);
        startWithFloor(-1);
    }
}
