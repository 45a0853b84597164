package net.vallara.ads.load.loader;

import net.vallara.ads.load.PlacementConfig;

/**
 * Loads only the vendors that pay more than a given eCPM: a preload that raises the pool's CPM.
 */
public class CpmStrategy extends LoadStrategy {

    public CpmStrategy(PlacementConfig.AdResult ads, PlacementConfig.LoadConfig loadConfig) {
        super(ads, loadConfig);
    }

    public void startWithCpm(float cpm) {
        startWithFloor(cpm);
    }
}
