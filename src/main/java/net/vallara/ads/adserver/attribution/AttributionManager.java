/*
 * Resolves and caches install attribution for the app, and reports the result through an
 * AttributionListener. requestAttribution runs only in the main process. On the first start it
 * records a flag and does nothing more. Later starts either replay attribution values cached in
 * Prefs or send a signed HTTP request with device identifiers. A 200 response caches the full
 * result and stops further requests. A 204 response counts as an organic answer, and after three
 * of these the cache is treated as final. All state lives in Prefs keys, plus requestCount, which
 * the HTTP callback updates. The listener is read when each callback fires, so call setListener
 * before requestAttribution.
 */
package net.vallara.ads.adserver.attribution;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import net.vallara.AcbSdk;
import net.vallara.ads.adserver.SystemDigestUtils;
import net.vallara.ads.adserver.model.AttributionInfo;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.common.http.HttpRequest;
import net.vallara.ads.common.preference.Prefs;

public class AttributionManager {
    /**
     * Holds the application context, so the manager never keeps a reference to the caller's
     * Activity or Service.
     */
    Context context;
    Gson gson = new Gson();
    /**
     * Starts as a placeholder that only logs, and is replaced through setListener.
     */
    AttributionListener listener;
    Prefs preferences;
    /**
     * Mirrors the persisted "attribution_request" count. It is loaded before each request, so the
     * 204 handler increments the stored value rather than zero.
     */
    int requestCount = 0;

    /**
     * Any Context works, because only its application context is kept. Until setListener is
     * called, every result is logged and then dropped.
     */
    public AttributionManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = Prefs.getInstance();
        this.listener = new AttributionListener() {
            @Override
            public void onAttributionSuccess(AttributionInfo attributionInfo) {
                Log.e("GoldenEye", "Please set a valid attribution listener first.");
            }

            @Override
            public void onAttributionFailure(AcbError error) {
                Log.e("GoldenEye", "Please set a valid attribution listener first.");
            }
        };
    }

    public void requestAttribution() {
        // Compares the current process name with the package name. Only the main process
        // continues, and other processes return without any callback.
        if (!SystemDigestUtils.getProcessName().equalsIgnoreCase(this.context.getPackageName())) {
            return;
        }
        // The very first start only marks the flag; attribution is requested on later starts
        if (this.preferences.get("first_start", true)) {
            this.preferences.put("first_start", false);
        } else if (this.preferences.get("is_attribution_got", false)) {
            String media_source = this.preferences.get("attribution_media", "");
            String channel = this.preferences.get("attribution_channel", "");
            String campaign_id = this.preferences.get("attribution_compaign", "");
            String agency = this.preferences.get("attribution_agency", "");
            String adset_id = this.preferences.get("attribution_ad_set", "");
            String ad_id = this.preferences.get("attribution_ad_id", "");
            // If no timestamp was ever stored, it defaults to 0.
            long act_ts = this.preferences.get("attribution_act_ts", 0L);

            AttributionInfo attributionInfo = new AttributionInfo();
            attributionInfo.setMedia_source(media_source);
            attributionInfo.setChannel(channel);
            attributionInfo.setCampaign_id(campaign_id);
            attributionInfo.setAgency(agency);
            attributionInfo.setAdset_id(adset_id);
            attributionInfo.setAd_id(ad_id);
            attributionInfo.setAct_ts(act_ts);
            this.listener.onAttributionSuccess(attributionInfo);
        } else {
            // Reloads the persisted organic count. For example, a stored 2 becomes 3 after one
            // more 204 response.
            this.requestCount = this.preferences.get("attribution_request", 0);
            // After three organic answers, stop asking the server
            if (this.requestCount >= 3) {
                // A count of 3 or more marks attribution as got, but no listener is called in this
                // run. The next start replays the cache, whose media source the 204 branch has
                // already set to "organic".
                this.preferences.put("is_attribution_got", true);
            } else {
                try {
                    // The server base URL can be overridden with the "net.vallara.ads.server"
                    // system property, and "/i/" is appended to it.
                    HttpRequest request = new HttpRequest(System.getProperty("net.vallara.ads.server", "https://attribution.example") + "/i/");
                    request.setCallback(new HttpRequest.HttpCallback() {
                        @Override
                        public void onFinished(HttpRequest request) {
                            try {
                                AttributionInfo attributionInfo;
                                int responseCode = request.getResponseCode();
                                if (responseCode == 200) {
                                    // If the body does not parse, Gson throws. If it yields null,
                                    // the getter calls below throw. Either way control reaches the
                                    // catch, and the listener gets a failure.
                                    attributionInfo = AttributionManager.this.gson.fromJson(request.getBodyString(), AttributionInfo.class);
                                    AttributionManager.this.preferences.put("attribution_media", attributionInfo.getMedia_source());
                                    AttributionManager.this.preferences.put("attribution_channel", attributionInfo.getChannel());
                                    AttributionManager.this.preferences.put("attribution_agency", attributionInfo.getAgency());
                                    AttributionManager.this.preferences.put("attribution_compaign", attributionInfo.getCampaign_id());
                                    AttributionManager.this.preferences.put("attribution_ad_set", attributionInfo.getAdset_id());
                                    AttributionManager.this.preferences.put("attribution_ad_id", attributionInfo.getAd_id());
                                    AttributionManager.this.preferences.put("attribution_act_ts", attributionInfo.getAct_ts());
                                    // Set last, after every field is stored, so a later start that
                                    // sees the flag always finds the cached values.
                                    AttributionManager.this.preferences.put("is_attribution_got", true);
                                } else if (responseCode == 204) {
                                    // This result carries only the media source, so its other
                                    // fields stay unset. "is_attribution_got" is not set here,
                                    // which means the next start asks the server again until the
                                    // count reaches 3.
                                    attributionInfo = new AttributionInfo();
                                    attributionInfo.setMedia_source("organic");
                                    AttributionManager.this.requestCount = AttributionManager.this.requestCount + 1;
                                    AttributionManager.this.preferences.put("attribution_media", "organic");
                                    AttributionManager.this.preferences.put("attribution_request", AttributionManager.this.requestCount);
                                } else {
                                    // Any status other than 200 or 204 is reported as the generic
                                    // attribution error, and the early return skips the success
                                    // call below.
                                    AcbError err = new AcbError(AttributionError.errorCode, AttributionError.errorMessage);
                                    AttributionManager.this.listener.onAttributionFailure(err);
                                    return;
                                }
                                AttributionManager.this.listener.onAttributionSuccess(attributionInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AcbError err = new AcbError(AttributionError.errorCode, AttributionError.errorMessage);
                                AttributionManager.this.listener.onAttributionFailure(err);
                            }
                        }

                        @Override
                        public void onFailed(HttpRequest request, AcbError error) {
                            // Transport failures pass the HTTP layer's own error straight through.
                            AttributionManager.this.listener.onAttributionFailure(error);
                        }
                    });
                    String pkg = this.context.getPackageName();
                    String imei = "";
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                        // The device id is read only if the telephony service exists and
                        // READ_PHONE_STATE is granted. Any exception thrown by the lookup is
                        // caught below and leaves imei empty.
                        if (!(telephonyManager == null || ActivityCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                            imei = telephonyManager.getDeviceId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String mid = "";
                    // getDeviceId can return null. Null values and ids of five characters or fewer
                    // leave mid empty, and longer ids are sent only as their MD5 hex digest.
                    if (imei != null && imei.length() > 5) {
                        mid = SystemDigestUtils.md5Hex(imei);
                    }
                    String androidID = "";
                    try {
                        // If the lookup throws, androidID stays empty and the request still goes
                        // out.
                        androidID = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    String oaid = AcbSdk.getOaid();
                    // The same millisecond timestamp goes into the key and into a request
                    // parameter, so both values must come from this one reading.
                    long ts = System.currentTimeMillis();
                    String split = "";
                    String key = "";
                    // Request signature over package, hashed device id and timestamp
                    try {
                        // The digest covers pkg, mid and ts concatenated in that order, matching
                        // the values sent as parameters. If hashing throws, key stays empty and
                        // the request is still sent.
                        key = SystemDigestUtils.md5Hex((pkg + mid + ts) + split);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    request.addParam("pkg", pkg);
                    request.addParam("mid", mid);
                    request.addParam("android_id", androidID);
                    request.addParam("oaid", oaid);
                    request.addParam("", split + ts);
                    request.addParam("key", key);
                    request.addParam("version", "1.0");
                    // The request runs on the shared executor, and onFinished or onFailed later
                    // reach the listener field.
                    request.execute(ThreadManager.getInstance().getExecutor());
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the current listener. Results that arrive after the swap go to the new listener.
     */
    public void setListener(AttributionListener listener) {
        this.listener = listener;
    }
}
