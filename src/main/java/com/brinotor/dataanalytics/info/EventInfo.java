/*
 * Stamps an event JSON with the moment it is built: local date as a yyyyMMdd int, local date-time
 * as a yyyyMMddHHmmss long, and a UTC timestamp string. The three values come from separate clock
 * reads.
 */
package com.brinotor.dataanalytics.info;

import com.brinotor.dataanalytics.util.DateUtils;
import net.vallara.common.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInfo {
    public void attach(JSONObject data) {
        try {
            data.put("event_info_date", DateUtils.getDateInt());
            data.put("event_info_time", DateUtils.getDateTimeLong());
            data.put("event_info_timestamp", DateUtils.getUtcTimestamp());
        } catch (JSONException exception) {
            Logger.error("DA_EventInfo", "attach exception: " + exception.getMessage());
        }
    }
}
