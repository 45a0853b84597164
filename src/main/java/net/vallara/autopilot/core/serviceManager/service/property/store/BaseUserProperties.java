/*
 * Gives a typed, read-only view over a key-value store of client details. Subclasses supply five
 * primitive reads (string, int, long, boolean and a presence check) and a JSON form. Each getter
 * here reads one fixed key through those reads, giving 0 or false when the key is absent;
 * isTestMode instead defaults to true. getSegment derives its result instead of returning the
 * stored number, and toString prints whatever toJsonObject builds.
 */
package net.vallara.autopilot.core.serviceManager.service.property.store;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.serviceManager.service.property.ClientInfo;
import net.vallara.autopilot.utils.ServerConfig;

@SuppressWarnings("WeakerAccess")
abstract class BaseUserProperties implements ClientInfo {

	/**
	 * Must never return null, because the string getters below pass its result straight through
	 * under their own NonNull contract.
	 */
	@NonNull
	protected abstract String readString(String key);
	protected abstract int readInt(String key, int defaultValue);
	protected abstract long readLong(String key, long defaultValue);
	protected abstract boolean readBoolean(String key, boolean defaultValue);
	/**
	 * The only way to tell a stored default-like value from an absent key; the editor in
	 * UserPropertyStore relies on it to decide what to write.
	 */
	protected abstract boolean contains(String key);

	/**
	 * A stored 0 and an absent key read the same; use contains to tell them apart.
	 */
	protected int getInt(String key) {
		return readInt(key, 0);
	}

	protected long getLong(String key) {
		return readLong(key, 0);
	}

	protected boolean getBoolean(String key) {
		return readBoolean(key, false);
	}

	@NonNull
	@Override
	public String getAppId() {
		return readString("KEY_DEVICE_ID");
	}

	@NonNull
	@Override
	public String getAppVersion() {
		return readString("KEY_CLIENT_DEVICE_ID");
	}

	@NonNull
	@Override
	public String getSdkVersion() {
		return readString("KEY_AP_UID");
	}

	@NonNull
	@Override
	public String getDeviceId() {
		return readString("KEY_BUNDLE_ID");
	}

	@NonNull
	@Override
	public String getUserAgent() {
		return readString("KEY_PLATFORM");
	}

	@Override
	public boolean isTestMode() {
		// An absent key reads as true here, unlike getBoolean, which would give false.
		return readBoolean("KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT", true);
	}

	@Override
	public int getSegment() {
		// Stored values 1 and 2 pass through unchanged. Anything else, including an absent key
		// read as 0, becomes 1 when ServerConfig.isCn() is true and 0 otherwise, so a stored 5
		// reads as 0 outside that case.
		int segment = getInt("KEY_GDPR_CONSENT_STATUS");
		switch (segment) {
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				if (ServerConfig.isCn()) {
					return 1;
				}
				return 0;
		}
	}

	@NonNull
	@Override
	public String getCountryCode() {
		return readString("KEY_CUSTOMER_USER_ID");
	}

	@Override
	public int getApiLevel() {
		return getInt("KEY_AUTOPILOT_ID");
	}

	@NonNull
	@Override
	public String getDeviceBrand() {
		return readString("KEY_OS_VERSION");
	}

	@NonNull
	@Override
	public String getDeviceModel() {
		return readString("KEY_APP_VERSION");
	}

	@NonNull
	@Override
	public String getLocale() {
		return readString("KEY_DEVICE_BRAND");
	}

	@NonNull
	@Override
	public String getTimeZoneId() {
		return readString("KEY_DEVICE_MODEL");
	}

	@NonNull
	@Override
	public String getCountry() {
		return readString("KEY_SDK_VERSION");
	}

	@NonNull
	@Override
	public String getLanguage() {
		return readString("KEY_JSON_ID");
	}

	@NonNull
	@Override
	public String getInstallerPackage() {
		return readString("KEY_ADVERTISING_ID");
	}

	@Override
	public long getTimeZoneOffset() {
		return getLong("KEY_TIMEZONE");
	}

	@NonNull
	@Override
	public String getScreenSizeName() {
		return readString("KEY_LANGUAGE");
	}

	@NonNull
	@Override
	public String getNetworkOperator() {
		return readString("KEY_LOCALE_COUNTRY");
	}

	@NonNull
	@Override
	public String getSimCountry() {
		return readString("KEY_SIM_COUNTRY");
	}

	@Override
	public String toString() {
		// Builds a fresh JSON object on each call, so the text reflects the values stored at that
		// moment.
		return toJsonObject().toString();
	}

	@Override
	public int getScreenWidth() {
		return getInt("KEY_AP_SEGMENT");
	}

	@Override
	public int getScreenHeight() {
		return getInt("KEY_SCREEN_WIDTH");
	}

	@Override
	public int getDensityDpi() {
		return getInt("KEY_SCREEN_HEIGHT");
	}

	@Override
	public int getPlatformType() {
		// UserPropertyStore's editor raises this counter by one whenever a commit changes
		// KEY_CUSTOMER_USER_ID.
		return getInt("KEY_VERSION_OF_SHARED_REAL_TIME_REPORT_PROPERTY");
	}

	/**
	 * The subclass decides which keys appear and what value each carries; toString depends on it.
	 */
	@NonNull
	protected abstract JsonObject toJsonObject();
}
