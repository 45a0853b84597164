/*
 * Adds user identity fields to an event JSON: a client user id kept in inter-process preferences,
 * ids from IdManager, and a numeric bucket derived from the pseudo id. setUserId writes the stored
 * user id, and attach reads it on each call.
 */
package com.brinotor.dataanalytics.info;

import com.brinotor.dataanalytics.util.PrefsHolder;
import com.brinotor.dataanalytics.uuid.IdManager;
import net.vallara.common.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private String getPseudoId() {
        return new IdManager().getId();
    }

    private String getAdvertisingId() {
        return new IdManager().getId();
    }

    private String getUserId() {
        return PrefsHolder.getStore().getStringInterProcess("PREF_KEY_CLIENT_USER_ID", "");
    }

    public static void setUserId(String userId) {
        // A null id is ignored and leaves any earlier id in place.
        if (userId != null) {
            PrefsHolder.getStore().putStringInterProcess("PREF_KEY_CLIENT_USER_ID", userId);
        }
    }

    // Buckets the pseudo id into a segment between 0 and 9999
    public int getSegment() {
        int hash = getPseudoId().hashCode();
        // Non-positive hashes are negated so the remainder is not negative; e.g. hash -123456
        // becomes 123456 and gives segment 3456.
        if (hash <= 0) {
            hash = -hash;
        }
        return hash % 10000;
    }

    public void attach(JSONObject data) {
        try {
            // Stays at the empty default until setUserId has stored a value.
            data.put("user_info_id", getUserId());
            data.put("user_info_pseudo_id", getPseudoId());
            data.put("user_info_advertising_id", getAdvertisingId());
            data.put("user_segment", getSegment());
        } catch (JSONException exception) {
            Logger.error("DA_UserInfo", "attach exception: " + exception.getMessage());
        }
    }
}
