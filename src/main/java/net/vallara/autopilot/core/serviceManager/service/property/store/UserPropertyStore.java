/*
 * Persists client details and custom property metadata in the one preferences file named by prefs,
 * and hands out a reader and an editor over it. shouldInit must run first: it creates the
 * SharedPrefsUserProperties reader and loads the metadata list, and until then getClientInfo,
 * getLocalInfo, getServices and getEditor see null fields. It also moves a legacy single-JSON blob
 * into one preference entry per key. Writes go through StoreBuilder, which buffers values in a map
 * and, on commit, writes those that differ from what is stored. The reader reads live preferences,
 * so it sees those writes afterwards.
 */
package net.vallara.autopilot.core.serviceManager.service.property.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.service.property.ClientInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.property.UserPropertyMeta;

public final class UserPropertyStore extends SessionStore
{
	/**
	 * Set by shouldInit; getClientInfo, getLocalInfo and every editor share this one instance.
	 */
	private SharedPrefsUserProperties info;

	private List<UserPropertyMeta> properties;

	private List<UserPropertyMeta> loadProperties() {
		List<UserPropertyMeta> result = new ArrayList<>();
		// An absent set yields an empty list. Each entry must be JSON text that
		// UserPropertyMeta.parse accepts, as written by saveProperties. A stored set carries no
		// order, so the list order may differ from the one given to setServices.
		Set<String> propertySet = prefs(context).getStringSet("prefs_key_custom_user_property_metas", Collections.<String>emptySet());
		for (String property : propertySet) {
			JsonObject serviceObj = JsonUtils.parseObject(property);
			result.add(UserPropertyMeta.parse(serviceObj));
		}
		return result;
	}

	private void saveProperties() {
		// Metas are stored as their toString text in a set, so two metas with equal text are kept
		// once.
		Set<String> newList = new HashSet<>();
		for (UserPropertyMeta meta: properties) {
			newList.add(meta.toString());
		}
		// Replaces the whole stored set; apply writes to disk in the background.
		prefs(context).edit().putStringSet("prefs_key_custom_user_property_metas", newList).apply();
	}

	@Override
	public void setServices(@NonNull final List<UserPropertyMeta> metas) {
		// Copies the list, so later changes to the caller's list reach neither getServices nor the
		// stored set.
		this.properties = new ArrayList<>(metas);
		saveProperties();
	}

	@Override
	protected boolean shouldInit() {
		info = new SharedPrefsUserProperties(context, prefs(context));
		properties = loadProperties();
		// Migrate the legacy JSON property blob into individual preference entries.
		if (prefs(context).contains("prefs_key_user_property")) {
			// The blob is removed only when parseObject returns an object. When it returns null,
			// the blob stays and migration is tried again on the next init.
			String oldJson = prefs(context).getString("prefs_key_user_property", "");
			JsonObject currentConfig = JsonUtils.parseObject(oldJson);
			if (null != currentConfig) {
				final SharedPreferences.Editor editor = prefs(context).edit();

				// Each known key is written with the type its readers expect. Empty strings and
				// values the JsonUtils getters return as null are skipped, and unknown keys are
				// dropped. Migrated values overwrite any entry already stored under the same key.
				for (final String key : currentConfig.keySet()) {
					switch (key) {
						case "KEY_DEVICE_ID":
						case "KEY_BUNDLE_ID":
						case "KEY_PLATFORM":
						case "KEY_CUSTOMER_USER_ID":
						case "KEY_OS_VERSION":
						case "KEY_APP_VERSION":
						case "KEY_DEVICE_BRAND":
						case "KEY_DEVICE_MODEL":
						case "KEY_SDK_VERSION":
						case "KEY_JSON_ID":
						case "KEY_ADVERTISING_ID":
						case "KEY_LANGUAGE":
						case "KEY_LOCALE_COUNTRY":
						case "KEY_SIM_COUNTRY":
						case "KEY_CUSTOM_USER_PROPERTY":
						case "KEY_INSTALL_APP_VERSION":
							String s = JsonUtils.getString(currentConfig, key);
							if (!TextUtils.isEmpty(s)) {
								editor.putString(key, s);
							}
							break;
						case "KEY_NEW_INITIAL_USER":
						case "KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT":
						case "KEY_NEW_INITIAL_USER_OBJECTS":
							Boolean b = JsonUtils.getBoolean(currentConfig, key);
							if (null != b) {
								editor.putBoolean(key, b);
							}
							break;
						case "KEY_GDPR_CONSENT_STATUS":
						case "KEY_AUTOPILOT_ID":
						case "KEY_AP_SEGMENT":
							Integer integer = JsonUtils.getInteger(currentConfig, key);
							if (null != integer) {
								editor.putInt(key, integer);
							}
							break;
						case "KEY_TIMEZONE":
							Long l = JsonUtils.getLong(currentConfig, key);
							if (null != l) {
								editor.putLong(key, l);
							}
							break;
						default:
							break;
					}
				}
				// Removing the blob in the same editor as the copied entries applies them
				// together, so later inits find no blob and skip migration.
				editor.remove("prefs_key_user_property").apply();
			}
		}
		// Always reports success, whether or not a blob was present.
		return true;
	}

	@NonNull
	@Override
	public ClientInfo getClientInfo() {
		return getLocalInfo();
	}

	@Override
	public List<UserPropertyMeta> getServices() {
		return properties;
	}

	@NonNull
	@Override
	public SessionStoreEditor getEditor() {
		// Each call gets a new, empty buffer, so one editor never sees another's pending values.
		return new StoreBuilder(context, info, prefs(context));
	}

	@Override
	public boolean isUpgrade() {
		// True whenever nothing is stored under KEY_PLATFORM; only a commit after setSdkPlatform,
		// or the migration, writes that key.
		return !prefs(context).contains("KEY_PLATFORM");
	}

	/**
	 * Every read and write in this store goes through this one private file name.
	 */
	static SharedPreferences prefs(Context ctx){
		return ctx.getSharedPreferences("PREFS_AUTO_PILOT_USER_PROPERTY", Context.MODE_PRIVATE);
	}

	@NonNull
	public SharedPrefsUserProperties getLocalInfo() {
		return info;
	}

	/**
	 * Setters only record a key and value in the map. A later call for the same key replaces the
	 * earlier one, and nothing reaches preferences until commit.
	 */
	final static class StoreBuilder implements SessionStore.SessionStoreEditor
	{
		@NonNull
		private final  SharedPrefsUserProperties info;
		@NonNull
		private final SharedPreferences prefs;
		private final HashMap<String, Object> values;
		Context context;

		StoreBuilder(Context context, @NonNull SharedPrefsUserProperties info, @NonNull SharedPreferences prefs){
			this.context = context;
			this.info = info;
			this.prefs = prefs;
			values = new HashMap<>();
		}


		/**
		 * Writes when the key is absent or holds a different value, and reports whether it wrote.
		 * The isSet check matters because an absent key reads as 0: without it, putting 0 on an
		 * absent key would be skipped and the key would stay absent.
		 */
		private boolean putIntIfChanged(SharedPreferences.Editor editor, String key, int newValue) {
			if (isSet(key) && info.getInt(key) == newValue) {
				return false;
			} else {
				editor.putInt(key, newValue);
				return true;
			}
		}


		private boolean putLongIfChanged(SharedPreferences.Editor editor, String key, long newValue)
		{
			if (isSet(key) && info.getLong(key) == newValue) {
				return false;
			} else {
				editor.putLong(key, newValue);
				return true;
			}
		}

		private boolean putStringIfChanged(SharedPreferences.Editor editor, String key, String newValue)
		{
			// readString gives an empty string for an absent key, so the isSet check is what lets
			// an empty value still be written there; TextUtils.equals also accepts null on either
			// side.
			if (isSet(key) && TextUtils.equals(newValue, info.readString(key))) {
				return false;
			} else {
				editor.putString(key, newValue);
				return true;
			}
		}

		private boolean putBooleanIfChanged(SharedPreferences.Editor editor, String key, boolean newValue) {
			if (isSet(key) && info.getBoolean(key) == newValue) {
				return false;
			} else {
				editor.putBoolean(key, newValue);
				return true;
			}
		}

		private boolean isSet(String key)
		{
			return info.contains(key);
		}

		@Override
		public SessionStoreEditor setGdprStatus(int value) {
			// getSegment reads this key, passing 1 and 2 through and mapping anything else.
			this.values.put("KEY_GDPR_CONSENT_STATUS", value);
			return this;
		}

		@Override
		public SessionStoreEditor setTimeZoneOffset(long value) {
			this.values.put("KEY_TIMEZONE", value);
			return this;
		}

		@Override
		public SessionStoreEditor setAdvertisingId(final String id)
		{
			// Write-once: a value already stored is never replaced, as in setUpgradeFlag,
			// setSessionId, setSegment and setInstallationId. The check looks at stored data, not
			// the buffer, so several calls before commit simply replace each other.
			if (isSet("KEY_DEVICE_ID")) {
				return this;
			}
			values.put("KEY_DEVICE_ID", id);
			return this;
		}

		@Override
		public SessionStoreEditor setUpgradeFlag(boolean probablyUpgradingFromAppVersionWithoutAutopilot)
		{
			if (isSet("KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT"))
			{
				return this;
			}
			values.put("KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT", probablyUpgradingFromAppVersionWithoutAutopilot);
			return this;
		}

		@Override
		public void commit() {
			SharedPreferences.Editor editor = prefs.edit();
			boolean infoChanged = false;
			for (Map.Entry<String, Object> entry: values.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				// A null value, such as one from setAdvertisingId(null), removes the key outright.
				if (value == null) {
					editor.remove(key);
					continue;
				}
				// The key decides the write type, and each cast must match the boxed type its
				// setter stored. A key missing from every case falls into default and is silently
				// dropped, so a new setter's key must be listed here.
				switch (key) {
					case "KEY_AUTOPILOT_ID":
					case "KEY_GDPR_CONSENT_STATUS":
					case "KEY_SCREEN_WIDTH":
					case "KEY_SCREEN_HEIGHT":
					case "KEY_AP_SEGMENT":
						putIntIfChanged(editor, key, (int) value);
						break;
					case "KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT":
					case "KEY_NEW_INITIAL_USER":
					case "KEY_NEW_INITIAL_USER_OBJECTS":
						putBooleanIfChanged(editor, key, (boolean) value);
						break;
					case "KEY_TIMEZONE":
						putLongIfChanged(editor, key, (long) value);
						break;
					case "KEY_CUSTOMER_USER_ID":
						// Only this key records a change, and that flag drives the counter bump
						// below. Because setInstallationId buffers the key only while it is
						// absent, that path bumps the counter once, on the first stored id.
						infoChanged |= putStringIfChanged(editor, key, (String) value);
						break;
					case "KEY_DEVICE_ID":
					case "KEY_CLIENT_DEVICE_ID":
					case "KEY_AP_UID":
					case "KEY_BUNDLE_ID":
					case "KEY_PLATFORM":
					case "KEY_OS_VERSION": // android version
					case "KEY_APP_VERSION":
					case "KEY_DEVICE_BRAND":
					case "KEY_DEVICE_MODEL":
					case "KEY_SDK_VERSION":
					case "KEY_JSON_ID":
					case "KEY_ADVERTISING_ID":
					case "KEY_LANGUAGE":
					case "KEY_LOCALE_COUNTRY":
					case "KEY_SIM_COUNTRY":
					case "KEY_ACCOUNT_ID":
						putStringIfChanged(editor, key, (String) value);
						break;
					default:
						break;
				}
			}
			// A changed customer user id bumps the shared real-time report property version.
			if (infoChanged) {
				// Reads the stored counter (0 when absent) and writes it plus one, so 3 becomes 4.
				// The new value always differs, so the write always happens; at Integer.MAX_VALUE
				// it wraps to Integer.MIN_VALUE.
				putIntIfChanged(editor, "KEY_VERSION_OF_SHARED_REAL_TIME_REPORT_PROPERTY", info.getPlatformType() + 1);
			}
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so the shared reader sees the new values right after commit.
			editor.apply();
		}

		@Override
		public SessionStoreEditor setSessionCount(int value) {
			// Stored under KEY_AUTOPILOT_ID, the key getApiLevel reads. Unlike the write-once
			// setters, it replaces a stored value.
			this.values.put("KEY_AUTOPILOT_ID", value);
			return this;
		}

		@Override
		public SessionStoreEditor setSessionId(@NonNull String value)
		{
			if (isSet("KEY_CLIENT_DEVICE_ID")) {
				return this;
			}
			values.put("KEY_CLIENT_DEVICE_ID", value);
			return this;
		}

		@Override
		public SessionStoreEditor setSegment(final int segment)
		{
			if (isSet("KEY_AP_SEGMENT")) {
				return this;
			}
			values.put("KEY_AP_SEGMENT", segment);
			return this;
		}

		@Override
		public SessionStoreEditor setUserId(@NonNull String value)
		{
			values.put("KEY_AP_UID", value);
			// The uid is also saved through DeviceIdHelper right away, even if commit is never
			// called; getSdkVersion falls back to that copy when the preference is empty.
			DeviceIdHelper.saveApUid(context, value);
			return this;
		}

		@Override
		public SessionStoreEditor setScreenWidth(int value)
		{
			values.put("KEY_SCREEN_WIDTH", value);
			return this;
		}

		@Override
		public SessionStoreEditor setPackageName(@NonNull String value)
		{
			values.put("KEY_BUNDLE_ID", value);
			return this;
		}

		@Override
		public SessionStoreEditor setScreenHeight(int value)
		{
			values.put("KEY_SCREEN_HEIGHT", value);
			return this;
		}

		@Override
		public SessionStoreEditor setSdkPlatform(@NonNull String value)
		{
			values.put("KEY_PLATFORM", value);
			return this;
		}

		@Override
		public SessionStoreEditor setInstallationId(@NonNull String value)
		{
			if (isSet("KEY_CUSTOMER_USER_ID")) {
				return this;
			}
			values.put("KEY_CUSTOMER_USER_ID", value);
			return this;
		}

		@Override
		public SessionStoreEditor setOsVersion(@NonNull String value)
		{
			values.put("KEY_OS_VERSION", value);
			return this;
		}

		@Override
		public SessionStoreEditor setAppName(@NonNull String value)
		{
			values.put("KEY_APP_VERSION", value);
			return this;
		}

		@Override
		public SessionStoreEditor setDeviceModel(@NonNull String value)
		{
			values.put("KEY_DEVICE_MODEL", value);
			return this;
		}

		@Override
		public SessionStoreEditor setDeviceBrand(@NonNull String value)
		{
			values.put("KEY_DEVICE_BRAND", value);
			return this;
		}

		@Override
		public SessionStoreEditor setLocale(@NonNull String value)
		{
			// Stored under KEY_SDK_VERSION, which getCountry reads back.
			values.put("KEY_SDK_VERSION", value);
			return this;
		}

		@Override
		public SessionStoreEditor setCustomerId(@NonNull String value)
		{
			values.put("KEY_JSON_ID", value);
			return this;
		}

		@Override
		public SessionStoreEditor setGoogleAdvertisingId(@NonNull String value)
		{
			values.put("KEY_ADVERTISING_ID", value);
			return this;
		}

		@Override
		public SessionStoreEditor setTimeZone(@NonNull String value)
		{
			// Stored under KEY_LANGUAGE, which getScreenSizeName reads back.
			values.put("KEY_LANGUAGE", value);
			return this;
		}

		@Override
		public SessionStoreEditor setCountryCode(@NonNull String value)
		{
			values.put("KEY_LOCALE_COUNTRY", value);
			return this;
		}

		@Override
		public SessionStoreEditor setSimCountry(@NonNull String value) {
			// Stored under KEY_SIM_COUNTRY, which getSimCountry reads back.
			values.put("KEY_SIM_COUNTRY", value);
			return this;
		}
	}
}
