package com.brinotor.dataanalytics.model;

import net.vallara.common.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The body of one upload: the stored events, under "events".
 */
public class EventData {
    private List<String> eventList;

    public EventData(List<String> eventList) {
        this.eventList = eventList;
    }

    public JSONObject toJson() {
        JSONArray events = new JSONArray();
        for (String eventJson : eventList) {
            try {
                events.put(new JSONObject(eventJson));
            } catch (JSONException exception) {
                Logger.error("DA_EventData", "skip event: " + exception.getMessage());
            }
        }
        JSONObject data = new JSONObject();
        try {
            data.put("events", events);
        } catch (JSONException exception) {
            Logger.error("DA_EventData", "toJson exception: " + exception.getMessage());
        }
        return data;
    }
}
