package com.brinotor.dataanalytics.model;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * One event as it goes into the Events table: its name and its data as JSON.
 */
public class EventModel {
    private String eventName;
    private JSONObject eventJson;

    public EventModel(String eventName, JSONObject eventJson) {
        this.eventName = eventName;
        this.eventJson = eventJson;
    }

    /**
     * The row of the Events table: the columns "eventName" and "event" of EventDbHelper.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("eventName", eventName);
        values.put("event", eventJson.toString());
        return values;
    }
}
