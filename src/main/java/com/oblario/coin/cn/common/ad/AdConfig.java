package com.oblario.coin.cn.common.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's ad slots by their logical names and the SDK placements (src/main/assets/ads_config.json)
 * that serve them; counts what each slot showed and how often it was clicked.
 */
public final class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    private final Map<String, String> placements = new HashMap<>();
    private final Map<String, Integer> shown = new HashMap<>();
    private final Map<String, Integer> clicked = new HashMap<>();

    private AdConfig() {
        placements.put("splash", "AdSplashStrategy");
        placements.put("interstitial", "AdInterstitialStrategy");
        placements.put("frontshow", "AdNewInterstitialStrategy");
        placements.put("reward", "AdRewardStrategy");
        placements.put("dialog", "ExpressStrategy");
        placements.put("page", "ExpressStrategy");
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @return the SDK placement of a slot; a name that is no slot is taken as a placement itself
     */
    public String getPlacement(String name) {
        String placement = placements.get(name);
        return placement != null ? placement : name;
    }

    public synchronized void onAdShown(String name) {
        shown.merge(name, 1, Integer::sum);
    }

    public synchronized void onAdClicked(String name) {
        clicked.merge(name, 1, Integer::sum);
    }

    /** The slot's ad is gone: its counts start again with the next one. */
    public synchronized void onAdReleased(String name) {
        shown.remove(name);
        clicked.remove(name);
    }
}
