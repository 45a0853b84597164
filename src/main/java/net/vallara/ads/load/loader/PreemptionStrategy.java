package net.vallara.ads.load.loader;

import net.vallara.ads.load.PlacementConfig;

/**
 * While the pool holds ads, loads the vendors that pay more than its best ad, so a better ad
 * takes the head of the pool.
 */
public class PreemptionStrategy extends CpmStrategy {

    public PreemptionStrategy(PlacementConfig.AdResult ads, PlacementConfig.LoadConfig loadConfig) {
        super(ads, loadConfig);
    }
}
