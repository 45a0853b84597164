/*
 * Assembles the payload for a custom analytics event. The Builder takes a context plus
 * caller-chosen values: source, ROAS name and id, and an event metadata map. build() then fills
 * every remaining field from the clock, the time zone, the locale, Build constants and SDK helpers
 * for identifiers and version data. The getters and setters only read and write the fields. No
 * path inside this class sets ip, so it stays null unless setIp is called.
 */
package net.vallara.ads.adserver.model;

import android.content.Context;
import android.os.Build;

import com.ad.adcaffe.adview.utils.AdUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.vallara.AcbAdsProvider;
import net.vallara.AcbSdk;
import net.vallara.ads.common.device.AdEventLogger;
import net.vallara.ads.common.device.AdSdkInfo;
import net.vallara.ads.load.strategy.StrategyCache;

public class CustomEventRequestParams {
    private String source;
    private String roas_name;
    private Integer roas_id;
    private String country;

    /**
     * Epoch milliseconds taken when build() runs.
     */
    private Long event_time;
    private Integer event_type;
    /**
     * Raw offset from UTC in milliseconds, ignoring daylight saving. For example, UTC+8 gives
     * 28800000 and UTC-5 gives -18000000.
     */
    private Integer time_zone;
    private String event_name;

    private String customer_user_id;
    private String uuid;
    private String imei;
    private String android_id;
    private String oaid;

    private String app_bundle;
    private String network_type;
    private String platform;
    private String app_version_name;
    private Integer app_version_code;
    private String app_sub_version;
    /**
     * Holds the caller's map by reference, so later changes to that map appear in this object.
     */
    private Map<String, Object> event_meta;

    private String device_type;
    private String device_brand;
    private String device_model;

    private String os_version;
    private String sdk_version;
    private String ip;

    public String getSource() {
        return source;
    }

    public String getRoas_name() {
        return roas_name;
    }

    public Integer getRoas_id() {
        return roas_id;
    }

    public String getCountry() {
        return country;
    }

    public Long getEvent_time() {
        return event_time;
    }

    public Integer getEvent_type() {
        return event_type;
    }

    public Integer getTime_zone() {
        return time_zone;
    }

    public String getEvent_name() {
        return event_name;
    }

    public String getCustomer_user_id() {
        return customer_user_id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getImei() {
        return imei;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public String getOaid() {
        return oaid;
    }

    public String getApp_bundle() {
        return app_bundle;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public String getPlatform() {
        return platform;
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    /**
     * The stored Integer is unboxed, so this getter throws NullPointerException if no version code
     * was set.
     */
    public int getApp_version_code() {
        return app_version_code;
    }

    public String getApp_sub_version() {
        return app_sub_version;
    }

    public Map<String, Object> getEvent_meta() {
        return event_meta;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Only context is required, because build() calls context.getPackageName() and context-based
     * helpers. Every other builder value may be left unset and then stays null in the result.
     */
    public static class Builder {
        private Context context;
        private String source;
        private String roas_name;
        private Integer roas_id;

        private Map<String, Object> event_meta;


        public Builder context(Context c) {
            this.context = c;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder roasName(String roasName) {
            this.roas_name = roasName;
            return this;
        }


        /**
         * The int is boxed into an Integer. If roasId is never called, roas_id stays null.
         */
        public Builder roasId(int roasId) {
            this.roas_id = roasId;
            return this;
        }

        /**
         * The map is stored by reference, not copied.
         */
        public Builder eventMeta(Map<String, Object> map) {
            this.event_meta = map;
            return this;
        }


        /**
         * Each call creates a new instance with a fresh event_time, so one Builder can produce
         * several events stamped at different times.
         */
        public CustomEventRequestParams build() {
            CustomEventRequestParams params = new CustomEventRequestParams();
            params.setEvent_time(System.currentTimeMillis());
            params.setTime_zone(TimeZone.getDefault().getRawOffset());
            // The event name and type 6 are fixed for every event this builder produces.
            params.setEvent_name("custom_event");
            params.setEvent_type(6);
            params.setCustomer_user_id(AcbAdsProvider.getCustomerUserId());
            params.setUuid(AcbAdsProvider.getUuid());
            params.setImei(AdEventLogger.getImei());
            params.setAndroid_id(AdEventLogger.getAndroidId());
            params.setOaid(AcbSdk.getOaid());
            params.setApp_bundle(context.getPackageName());
            // The helper's network type is stored as its String.valueOf text.
            params.setNetwork_type(String.valueOf(AdUtils.getNetworkType(context)));
            params.setPlatform("android");
            params.setApp_version_name(AdSdkInfo.getVersionName());
            params.setApp_version_code(Integer.valueOf(AdSdkInfo.getVersionCode()));
            params.setApp_sub_version("1");
            params.setDevice_type(AdEventLogger.getDeviceType());
            params.setDevice_brand(Build.BRAND);
            params.setDevice_model(Build.MODEL);
            params.setOs_version(Build.VERSION.RELEASE);
            // The sdk_version field is filled from the strategy client id.
            params.setSdk_version(StrategyCache.getClientId());
            // The region code of the default locale, for example "US" for en_US.
            params.setCountry(Locale.getDefault().getCountry());
            // The values supplied by the caller are copied in last. Any that were left unset stay
            // null.
            params.setSource(source);
            params.setRoas_name(roas_name);
            params.setRoas_id(roas_id);
            params.setEvent_meta(event_meta);
            return params;
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setRoas_name(String roas_name) {
        this.roas_name = roas_name;
    }

    public void setRoas_id(Integer roas_id) {
        this.roas_id = roas_id;
    }

    public void setCountry(String country) {
        this.country = country;
    }


    public void setEvent_time(Long event_time) {
        this.event_time = event_time;
    }

    public void setEvent_type(Integer event_type) {
        this.event_type = event_type;
    }

    public void setTime_zone(Integer time_zone) {
        this.time_zone = time_zone;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public void setCustomer_user_id(String customer_user_id) {
        this.customer_user_id = customer_user_id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setApp_bundle(String app_bundle) {
        this.app_bundle = app_bundle;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    /**
     * Takes a primitive, which is then boxed into the Integer field, so this setter cannot store
     * null.
     */
    public void setApp_version_code(int app_version_code) {
        this.app_version_code = app_version_code;
    }

    public void setApp_sub_version(String app_sub_version) {
        this.app_sub_version = app_sub_version;
    }

    public void setEvent_meta(Map<String, Object> event_meta) {
        this.event_meta = event_meta;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
