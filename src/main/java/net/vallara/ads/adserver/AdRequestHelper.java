/*
 * Builds the outgoing AdRequest from an AdRequestParams and stores a returned Ad in
 * CallbackRegistry. buildAdRequest fills in the id, impression, app, signature, device, regs and
 * user sections in turn, taking screen size and user agent from AdCaffeManager. requestAd chooses
 * the registry slot from ad.adformat, using the same codes AdRequestParams assigns: 1
 * express/banner, 2 interstitial, 3 native, 4 splash, 5 rewarded video. toAdcaffeKey maps AdType
 * names to fixed registry key strings.
 */
package net.vallara.ads.adserver;

import android.content.Context;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.Model.AdRequest;
import com.ad.adcaffe.adview.utils.AdUtils;
import com.ad.adcaffe.network.AdCaffeManager;
import com.ad.adcaffe.network.BidResponse;
import com.ad.adcaffe.network.CallbackRegistry;
import com.ad.adcaffe.network.NetworkConstants;
import com.ad.adcaffe.network.TrackUrlBuilder;

import java.util.Locale;
import java.util.UUID;

import net.vallara.AcbSdk;
import net.vallara.ads.common.device.AdSdkInfo;
import net.vallara.ads.load.AdType;

public class AdRequestHelper {

    public static AdRequest buildAdRequest(Context context, AdRequestParams params) {

        // Invalid params produce null rather than a partial request, so callers must check the
        // result before sending.
        if (!params.isValid()) {
            return null;
        }
        context = context.getApplicationContext();
        // Each call gets a fresh random UUID, so two requests built from the same params still
        // have distinct ids.
        String adRequestId = UUID.randomUUID().toString();
        AdRequest mRequest = new AdRequest();
        mRequest.setId(adRequestId);
        mRequest.setAt(1);
        mRequest.setTest(0);
        mRequest.setTmax(NetworkConstants.timeoutMillis);
        int screenwidth = AdCaffeManager.getInstance(context).getScreenWidth();
        int screenheight = AdCaffeManager.getInstance(context).getScreenHeight();
        mRequest.addImp(params.getPlacementKey(), params.getAdWidth(), params.getAdHeight(), params.getFormatCode(), params.getRequestTime(), params.getIndex(), params.getLoadTimestamp(), params.getWaterfallLevel());
        // The SDK version code is parsed as an int here. A non-numeric value throws
        // NumberFormatException out of buildAdRequest.
        mRequest.addApp(context.getApplicationInfo().name, AdCaffeManager.appVersionName + "", AdCaffeManager.bundleName, null, params.getAppName(), params.getAppId(), params.getAppVersion(), params.getSourceTag(), params.getAppChannel(), params.getAppSecret(), params.getExtraParam(), Integer.parseInt(AdSdkInfo.getVersionCode()), AcbSdk.getInstance().getAppTag());

        // A single timestamp feeds both the signature and setTs, so the server sees the same value
        // the signature was computed over.
        long timesc = System.currentTimeMillis();
        String biddingsignature = TrackUrlBuilder.createSignature(timesc + "", params.getPlacementKey(), AdCaffeManager.bundleName);
        mRequest.setTs(timesc);
        mRequest.setBid(biddingsignature);

        String language = Locale.getDefault().getDisplayLanguage();
        int networkType = AdUtils.getNetworkType(context);
        String carrierInfo = AdUtils.getCarrierName(context);
        String macPort = AdUtils.getIPAddress(true);
        int dt = AdUtils.getDeviceType(context);
        mRequest.addDevice(language, 0, AdCaffeManager.mUserAgent, screenwidth, screenheight, null, networkType, carrierInfo, macPort, dt, params.getDeviceId());
        mRequest.addRegs(0);

        //用户信息
        mRequest.addUser(null, null);
        return mRequest;
    }

    /**
     * The type is compared with equals, so it must be non-null. Any name not listed returns an
     * empty string.
     */
    public static String toAdcaffeKey(String type) {
        if (type.equals(AdType.SPLASH.getName())) {
            return "adcaffepandasplash";
        }
        if (type.equals(AdType.INTERSTITIAL.getName())) {
            return "adcaffepandainterstitial";
        }

        if (type.equals(AdType.REWARDED_VIDEO.getName())) {
            return "adcaffepandarewardedvideo";
        }
        if (type.equals(AdType.NATIVE.getName())) {
            return "adcaffepandanative";
        }
        if (type.equals(AdType.EXPRESS.getName())) {
            return "adcaffepandabanner";
        }

        return "";
    }

    /**
     * Synchronized on the class, so concurrent stores into the registry are serialized. Format
     * codes outside 1 to 5, such as the 0 that AdRequestParams uses for other types, are dropped
     * without storing anything.
     */
    public synchronized static void requestAd(String key, Ad ad, String warterfalllevel) {
        switch (ad.adformat) {
            case 1:
                CallbackRegistry.getInstance().putBanner(key, new BidResponse(ad, warterfalllevel));
                break;
            case 2:
                CallbackRegistry.getInstance().putInterstitial(key, new BidResponse(ad, warterfalllevel));
                break;
            case 3:
                CallbackRegistry.getInstance().putNative(key, new BidResponse(ad, warterfalllevel));
                break;
            case 4:
                CallbackRegistry.getInstance().putSplash(key, new BidResponse(ad, warterfalllevel));
                break;
            case 5:
                CallbackRegistry.getInstance().putVideo(key, new BidResponse(ad, warterfalllevel));
                break;
            default:
                break;
        }
    }

}
