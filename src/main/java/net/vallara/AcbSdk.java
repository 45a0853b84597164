package net.vallara;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.Map;

import com.tormerio.app.privacy.PrivacyConsent;

import net.vallara.ads.adadapter.AdSdkInitializer;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.ads.common.device.AdEventLogger;
import net.vallara.ads.common.device.AdSdkInfo;
import net.vallara.ads.common.session.SessionManager;
import net.vallara.ads.event.EventRequestManager;
import net.vallara.ads.load.strategy.StrategyCache;
import net.vallara.autopilot.core.AppContext;
import net.vallara.autopilot.core.serviceManager.service.main.device.DeviceIds;
import net.vallara.goldeneye.config.TargetingInfo;

/**
 * The ad SDK: started once with the app's ad config, it knows the app's ids, the user and the
 * Activity ads show over.
 */
public class AcbSdk {
    private static final AcbSdk instance = new AcbSdk();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static AcbSdk getInstance() {
        return instance;
    }

    /**
     * Starts the SDK with the given ad config; null takes the app's ads_config.json.
     */
    public void init(Application application, Map<String, Object> adConfig) {
        AppContext.setContext(application);
        AdConfigHelper.init(adConfig);
        SessionManager.init();
        StrategyCache.init(getAppId(), AdConfigHelper.getString("", "goldenEyeId"), AdConfigHelper.getString("", "clientId"));
        EventRequestManager.getInstance().init(application);
        AdEventLogger.logDeviceInfo();
        AdSdkInitializer.initialize(application, null);
    }

    public String getAppId() {
        return AdConfigHelper.getString("", "appId");
    }

    public String getAppTag() {
        return AdConfigHelper.getString("", "appTag");
    }

    public static String getSdkVersion() {
        return AdSdkInfo.getVersionName();
    }

    public static String getOaid() {
        return DeviceIds.getOaid(AppContext.getContext());
    }

    public boolean isGdprConsentGranted() {
        return PrivacyConsent.isPrivacyGranted();
    }

    public String getCustomerUserId() {
        return AcbAdsProvider.getCustomerUserId();
    }

    /**
     * Where the install came from, for the ad server's targeting.
     */
    public void setTargetingInfo(String media, String channel, String store, String agency, String custom, String campaignId, String adsetId) {
        TargetingInfo.set(media, channel, store, agency, custom, campaignId, adsetId);
    }

    public void registerActivity(Activity activity) {
        setCurrentActivity(activity);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
