/*
 * Adds device descriptors to an event JSON: brand, product, API level, display language, locale
 * country, screen-size category and raw timezone offset. Each value is read at call time from
 * Build, Locale, TimeZone or the application's configuration, and nothing is cached.
 */
package com.brinotor.dataanalytics.info;

import android.content.res.Configuration;
import android.os.Build;

import com.tormerio.app.framework.HSApplication;
import net.vallara.common.utils.Logger;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Masks screenLayout down to its size bits; LARGE and XLARGE count as tablet, while SMALL,
     * NORMAL and UNDEFINED count as phone.
     */
    private String getCategory() {
        int screenLayout = HSApplication.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "tablet";
        } else {
            return "phone";
        }
    }

    /**
     * Uses the raw offset, which excludes daylight saving; integer division turns milliseconds
     * into seconds, e.g. 19800000 ms becomes 19800.
     */
    private long getTimezoneOffsetSeconds() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }

    private String getCountry() {
        return "";
    }

    private String getGeoCountry() {
        // Comes from the default locale, not from a location fix, so it follows the user's
        // language and region settings.
        return Locale.getDefault().getCountry();
    }

    public void attach(JSONObject data) {
        try {
            data.put("country", getCountry());
            data.put("device_info_geo_country", getGeoCountry());
            data.put("device_info_brand", Build.BRAND);
            data.put("device_info_category", getCategory());
            data.put("device_info_product", Build.PRODUCT);
            // Stores the numeric API level, not the release version string.
            data.put("device_info_os_version", Build.VERSION.SDK_INT);
            data.put("device_info_language", Locale.getDefault().getDisplayLanguage());
            data.put("device_info_timezone_offset_seconds", getTimezoneOffsetSeconds());
        } catch (JSONException exception) {
            Logger.error("DA_DeviceInfo", "attach exception: " + exception.getMessage());
        }
    }
}
