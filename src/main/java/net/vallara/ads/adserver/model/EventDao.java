package net.vallara.ads.adserver.model;

/**
 * A custom event kept by EventDbHelper (table TABLE_APEVENTS) until its upload succeeds.
 */
public class EventDao {
    private final int column_event_id;
    private final String column_event_json;
    private final long column_timestamp;

    public EventDao(int column_event_id, String column_event_json, long column_timestamp) {
        this.column_event_id = column_event_id;
        this.column_event_json = column_event_json;
        this.column_timestamp = column_timestamp;
    }

    public int getColumn_event_id() {
        return column_event_id;
    }

    public String getColumn_event_json() {
        return column_event_json;
    }
}
