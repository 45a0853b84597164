/*
 * Gathers everything one ad-server request needs from the caller's values and a PlacementConfig.
 * The constructor copies the plain arguments first, then derives placement key, format, key name,
 * size and format code inside a try block. Any exception there marks the object invalid, and
 * buildAdRequest then returns null. Device identifiers come from StrategyCache. After construction
 * the object is read only through its getters.
 */
package net.vallara.ads.adserver;

import android.content.Context;

import androidx.annotation.Nullable;

import net.vallara.ads.base.AdConfig;
import net.vallara.ads.load.PlacementConfig;
import net.vallara.ads.load.AdType;
import net.vallara.ads.load.strategy.StrategyCache;

public class AdRequestParams {

    private String placementKey;
    private  long requestTime;
    private  long loadTimestamp;
    @Nullable
    private  int index;
    private int adHeight;
    private int adWidth;
    private  int formatCode= 0;
    private boolean valid;
    private String appName;
    private String appVersion;
    private String deviceId;
    private Context appContext;
    private AdType adFormat;
    private String adKeyName;
    private String sourceTag;
    private int waterfallLevel;
    private  String appId;
    private String extraParam;
    private String appChannel;
    private String appSecret;


    public AdRequestParams(Context context, long requestTime, int index, long loadTimestamp, int waterfallLevel, String sourceTag,  String appId, String extraParam,String appChannel,String appSecret,PlacementConfig placementConfig) {

        // The application context is stored, not the one passed in, so an Activity given here is
        // not held. The context itself must be non-null.
        this.appContext = context.getApplicationContext();
        this.sourceTag = sourceTag;
        this.waterfallLevel = waterfallLevel;
        this.appId = appId;
        this.extraParam = extraParam;
        this.appChannel =appChannel;
        this.appSecret = appSecret;
        this.index = index;
        this.loadTimestamp = loadTimestamp;
        try {


            // valid is set first so that any later exception in this block can flip it to false.
            // Fields assigned before the failure keep their values.
            this.valid = true;
            this.requestTime = requestTime;
            placementKey = placementConfig.getPlacementId();
            adFormat = AdType.fromName(placementConfig.getAdConfig().getAdFormatName());
            adKeyName = placementConfig.getKeyName();
            AdConfig.AdSize adSize = placementConfig.getAdConfig().getAdSize();
            // Both dimensions must be positive to be used. A configured size of 0x300 falls back
            // to 250x480.
            if (adSize != null && adSize.getWidth() > 0 && adSize.getHeight() > 0) {
                adWidth = adSize.getWidth();
                adHeight = adSize.getHeight();
            } else {
                adWidth = 250;
                adHeight = 480;

            }
            // If AdType.fromName yields null, switching on it throws NullPointerException, which
            // the catch below turns into an invalid object. These codes match the cases in
            // AdRequestHelper.requestAd.
            switch (adFormat) {
                case INTERSTITIAL:
                    formatCode = 2;
                    break;
                case NATIVE:
                    formatCode = 3;
                    break;
                case SPLASH:
                    formatCode = 4;
                    break;
                case REWARDED_VIDEO:
                    formatCode = 5;
                    break;
                case EXPRESS:
                    formatCode = 1;
                    break;
                default:
                    formatCode = 0;
                    break;
            }
            loadDeviceIdentifiers();
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        }
    }

    private void loadDeviceIdentifiers() {
        // appName takes StrategyCache.getAppId and appVersion takes getGoldenEyeId. buildAdRequest
        // passes these getters through in those positions unchanged.
        appName = StrategyCache.getAppId();
        appVersion = StrategyCache.getGoldenEyeId();
        deviceId = StrategyCache.getClientId();


    }

    public String getPlacementKey(){return placementKey;}
    @Nullable
    public  long getRequestTime(){return requestTime;}

    public  int getIndex(){return index;}

    public  long getLoadTimestamp() {return loadTimestamp;}

    public int getAdHeight(){return  adHeight;}

    public  int getAdWidth(){return  adWidth; }

    public boolean isValid() {return valid;}

    public  int getFormatCode(){return formatCode;}

    public  String getAppName(){return appName;}

    public  String getAppId(){return appId;}

    public  String getAppVersion(){return appVersion;}

    public  String getSourceTag(){return sourceTag;}
    public  String getExtraParam(){return extraParam;}

    public  int getWaterfallLevel(){return waterfallLevel;}

    public String getDeviceId() {
        return deviceId;
    }

    public  String getAppChannel(){return appChannel;}

    public  String getAppSecret(){return appSecret;}

}
