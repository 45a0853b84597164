/*
 * Backs the base getters with an Android SharedPreferences instance handed in by
 * UserPropertyStore, passing each caller's default through to the matching SharedPreferences read.
 * Strings default to an empty string, which lets getSdkVersion detect a missing uid and fall back
 * to a copy kept by DeviceIdHelper. toJsonObject snapshots every getter into one JSON object keyed
 * by the same key that getter reads, and the base toString prints it.
 */
package net.vallara.autopilot.core.serviceManager.service.property.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonUtils;

@SuppressWarnings("WeakerAccess")
public final class SharedPrefsUserProperties extends BaseUserProperties
{
	/**
	 * Used only by the uid fallback in getSdkVersion.
	 */
	private final Context context;
	@NonNull
	private final SharedPreferences prefs;

	private SharedPreferences getPrefs() { return prefs; }

	/**
	 * UserPropertyStore builds this over the same preferences file its editor writes, so committed
	 * values show up here without rebuilding the object.
	 */
	SharedPrefsUserProperties(Context context, @NonNull SharedPreferences prefs) {
		this.prefs = prefs;
		this.context = context;
	}

	@Override
	protected int readInt(String key, int defaultValue) {
		return getPrefs().getInt(key, defaultValue);
	}

	@Override
	protected long readLong(String key, long defaultValue) {
		return getPrefs().getLong(key, defaultValue);
	}

	@Override
	protected boolean readBoolean(String key, boolean defaultValue) {
		return getPrefs().getBoolean(key, defaultValue);
	}

	@NonNull
	@Override
	public String getSdkVersion() {
		String uid = super.getSdkVersion();
		// A stored uid wins. Only an empty or absent entry triggers the DeviceIdHelper lookup, and
		// UserPropertyStore's setUserId keeps that copy in step.
		if(!TextUtils.isEmpty(uid)) {
			return uid;
		}
		return DeviceIdHelper.readApUid(context);
	}

	@NonNull
	@Override
	protected String readString(String key) {
		// An absent key reads as an empty string, never null, which meets the NonNull contract of
		// the base getters.
		return getPrefs().getString(key, "");
	}

	@Override
	protected boolean contains(String key) {
		return getPrefs().contains(key);
	}

	@NonNull
	@Override
	protected JsonObject toJsonObject() {
		// Values go through the getters, not raw reads, so the JSON holds derived values. A stored
		// segment of 7 is written as 0 or 1 by getSegment, an absent upgrade flag as true, and an
		// empty uid as the DeviceIdHelper copy.
		JsonObject rv = new JsonObject();
		JsonUtils.put(rv, "KEY_DEVICE_ID", getAppId());
		JsonUtils.put(rv, "KEY_CLIENT_DEVICE_ID", getAppVersion());
		JsonUtils.put(rv, "KEY_AP_UID", getSdkVersion());
		JsonUtils.put(rv, "KEY_BUNDLE_ID", getDeviceId());
		JsonUtils.put(rv, "KEY_PLATFORM", getUserAgent());
		JsonUtils.put(rv, "KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT", isTestMode());
		JsonUtils.put(rv, "KEY_GDPR_CONSENT_STATUS", getSegment());
		JsonUtils.put(rv, "KEY_CUSTOMER_USER_ID", getCountryCode());
		JsonUtils.put(rv, "KEY_AUTOPILOT_ID", getApiLevel());
		JsonUtils.put(rv, "KEY_OS_VERSION", getDeviceBrand());
		JsonUtils.put(rv, "KEY_APP_VERSION", getDeviceModel());
		JsonUtils.put(rv, "KEY_DEVICE_BRAND", getLocale());
		JsonUtils.put(rv, "KEY_DEVICE_MODEL", getTimeZoneId());
		JsonUtils.put(rv, "KEY_SDK_VERSION", getCountry());
		JsonUtils.put(rv, "KEY_JSON_ID", getLanguage());
		JsonUtils.put(rv, "KEY_ADVERTISING_ID", getInstallerPackage());
		JsonUtils.put(rv, "KEY_TIMEZONE", getTimeZoneOffset());
		JsonUtils.put(rv, "KEY_LANGUAGE", getScreenSizeName());
		JsonUtils.put(rv, "KEY_LOCALE_COUNTRY", getNetworkOperator());
		JsonUtils.put(rv, "KEY_SIM_COUNTRY", getSimCountry());
		JsonUtils.put(rv, "KEY_AP_SEGMENT", getScreenWidth());
		JsonUtils.put(rv, "KEY_SCREEN_WIDTH", getScreenHeight());
		JsonUtils.put(rv, "KEY_SCREEN_HEIGHT", getDensityDpi());
		JsonUtils.put(rv, "KEY_VERSION_OF_SHARED_REAL_TIME_REPORT_PROPERTY", getPlatformType());
		return rv;
	}
}
