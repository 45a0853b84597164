/*
 * Holds one row read from the Events table: its row id, event name and JSON text. The row id is
 * package-private because only EventDbHandler's range delete uses it.
 */
package com.brinotor.dataanalytics.db;

public class EventRecord {
    private long rowId;
    private String name = "";
    private String eventJson = "{}";

    EventRecord(final long _id, final String name, final String eventJson) {
        this.rowId = _id;
        this.name = name;
        this.eventJson = eventJson;
    }

    long getRowId() {
        return rowId;
    }

    public String getName() {
        return name;
    }

    public String getEventJson() {
        return eventJson;
    }

    @Override
    public String toString() {
        return "\n<_id = " + rowId + "\nname = " + name + "\n" + eventJson + ">";
    }
}
