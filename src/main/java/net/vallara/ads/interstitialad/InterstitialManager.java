/*
 * Process-wide singleton ad manager for the interstitial type. It narrows loaded ads to ones that
 * can show as interstitials and keeps per-UI lookup tables for native interstitial views and
 * container views. filterAds keeps interstitial ads as they are, wraps native and express ads in
 * interstitial adapters, and drops every other kind. getUi and getContainerView resolve a UI name
 * and a setting name against two-level caches, with a "default" fallback at each level.
 */
package net.vallara.ads.interstitialad;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.ads.base.ContainerView.AdContainerView;
import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ActivityUtils;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.fake.FakeAdSource;
import net.vallara.ads.fake.FakeInterstitialAd;
import net.vallara.ads.interstitialad.ExpressInterstitial.ExpressInterstitialAd;
import net.vallara.ads.interstitialad.NativeInterstitial.NativeInterstitialAd;
import net.vallara.ads.interstitialad.NativeInterstitial.UI.NativeInterstitialView;
import net.vallara.ads.load.AdManager;
import net.vallara.ads.load.AdType;

public class InterstitialManager extends AdManager {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls build
     * only one instance.
     */
    private static InterstitialManager instance = null;

    /**
     * cache for ui setting, outer map key is ui name, inner map key is setting name
     */
    private Map<String, Map<String, NativeInterstitialView>> uiCache = new HashMap<String, Map<String, NativeInterstitialView>>();
    /**
     * Same two-level layout as uiCache: the outer key is the lower-cased UI name and the inner key
     * is the lower-cased setting name.
     */
    private Map<String, Map<String, AdContainerView>> containerCache = new HashMap<String, Map<String, AdContainerView>>();

    private InterstitialManager() {
        super(AdType.INTERSTITIAL);
    }

    public synchronized static InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }

        return instance;
    }

    @Override
    protected <T extends AcbAd> List<T> filterAds(List<AcbAd> ads) {
        List<T> interstitialAds = new ArrayList<T>();
        for (AcbAd ad : ads) {
            if (ad instanceof AcbInterstitialAd) {
                interstitialAds.add((T) ad);
            } else if (ad instanceof AcbNativeAd) {
                interstitialAds.add((T) new NativeInterstitialAd(ad.getVendorConfig(), (AcbNativeAd) ad));
            } else if (ad instanceof ExpressAd) {
                interstitialAds.add((T) new ExpressInterstitialAd(ad.getVendorConfig(), (ExpressAd) ad));
            }
        }

        return interstitialAds;
    }

    /**
     * Both names are lower-cased with the English locale. An unknown UI name falls back to the
     * default/default entry, or to null if there is no "default" UI. A known UI with an unknown
     * setting falls back to that UI's "default" entry, which may itself be null. For example,
     * ("Main","Dark") reads uiCache["main"]["dark"], or uiCache["main"]["default"] if that is
     * absent.
     */
    public NativeInterstitialView getUi(@NonNull String uiName, @NonNull String settingName) {
        Map<String, NativeInterstitialView> settingUiMap = uiCache.get(uiName.toLowerCase(Locale.ENGLISH));
        if (settingUiMap == null) {
            return uiCache.get("default") == null ? null : uiCache.get("default").get("default");
        } else {
            String targetSettingName = settingUiMap.get(settingName.toLowerCase(Locale.ENGLISH)) == null ? "default" : settingName.toLowerCase(Locale.ENGLISH);
            return settingUiMap.get(targetSettingName);

        }
    }

    @Deprecated
    public Activity getActivity(){
        return ActivityUtils.getCurrentActivity();
    }

    /**
     * Resolves in exactly the same way as getUi, but over containerCache, including both "default"
     * fallbacks and the possible null result.
     */
    public AdContainerView getContainerView(@NonNull String uiName, @NonNull String settingName) {
        Map<String, AdContainerView> settingContainerMap = containerCache.get(uiName.toLowerCase(Locale.ENGLISH));
        if (settingContainerMap == null) {
            return containerCache.get("default") == null ? null : containerCache.get("default").get("default");
        } else {
            String targetSettingName = settingContainerMap.get(settingName.toLowerCase(Locale.ENGLISH)) == null ? "default" : settingName.toLowerCase(Locale.ENGLISH);
            return settingContainerMap.get(targetSettingName);

        }
    }

    /**
     * Builds a placeholder interstitial from a source created from adName.
     */
    @Override
    protected AcbAd createAd(String adName) {
        return new FakeInterstitialAd(FakeAdSource.createSource(adName));
    }
}
