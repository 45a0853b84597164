/*
 * Immutable, parcelable record of one event to log, built through one of three nested builders
 * that each fill a different subset of fields. Topic events carry a topic id, an optional object
 * id and params; occasion events take their name, value and occasion type from an ActionRecord;
 * app events carry a name and an optional value. Each builder calls its matching private
 * constructor, which passes a fixed eventType and nulls for unused fields into the full
 * constructor. The Parcel constructor and writeToParcel must keep the same field order.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;

import net.vallara.autopilot.ActionRecord;
import net.vallara.autopilot.core.OccasionTypeUtils;

public class AutopilotEvent implements Parcelable {

    private final boolean isObjects;
    private final int eventType;
    private final String topicId;
    private final String eventName;
    private final Double eventValue;
    private final String objectId;
    private final String adNetwork;
    private final String occasionType;
    private final HashMap<String, String> params;

    /**
     * Occasion path: eventType is 2, and the int occasion type is stored as the name returned by
     * OccasionTypeUtils.toTypeName.
     */
    private AutopilotEvent(String eventName, Double eventValue, int occasionType) {
        this(false, 2, null, eventName, eventValue, null, null, null, OccasionTypeUtils.toTypeName(occasionType));
    }

    /**
     * App path: eventType is 0, with no topic, object, params or occasion type.
     */
    private AutopilotEvent(String eventName, Double eventValue, String adNetwork) {
        this(false, 0, null, eventName, eventValue, null, null, adNetwork, null);
    }

    /**
     * Topic path: eventType is 1, and isObjects is true only when objectId is neither null nor
     * empty, so "" and null both give false.
     */
    private AutopilotEvent(String topicId, String eventName, Double eventValue, String objectId, HashMap<String, String> params) {
        this(!TextUtils.isEmpty(objectId), 1, topicId, eventName, eventValue, objectId, params, null, null);
    }

    private AutopilotEvent(boolean isObjects, int eventType,
                           String topicId, String eventName, Double eventValue,
                           String objectId, HashMap<String, String> params,
                           String adNetwork, String occasionType) {
        this.isObjects = isObjects;
        this.eventType = eventType;
        this.topicId = topicId;
        this.eventName = eventName;
        this.eventValue = eventValue;
        this.objectId = objectId;
        this.params = params;
        this.adNetwork = adNetwork;
        this.occasionType = occasionType;
    }

    public boolean isObjects() {
        return isObjects;
    }

    public int getEventType() {
        return eventType;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getEventName() {
        return eventName;
    }

    public Double getEventValue() {
        return eventValue;
    }

    public String getObjectId() {
        return objectId;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getOccasionType() {
        return occasionType;
    }

    public static class TopicEventBuilder {

        private final String topicId;
        private final String eventName;

        private Double value;
        private String objectId;
        /**
         * Starts as an empty map, so a built topic event always carries a non-null params map.
         */
        private HashMap<String, String> params = new HashMap<>();

        TopicEventBuilder(String topicId, String eventName) {
            this.topicId = topicId;
            this.eventName = eventName;
        }

        public TopicEventBuilder setValue(Double value) {
            this.value = value;
            return this;
        }

        public TopicEventBuilder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public AutopilotEvent build() {
            return new AutopilotEvent(topicId, eventName, value, objectId, params);
        }
    }

    public static TopicEventBuilder newTopicEventBuilder(String topicId, String eventName) {
        return new TopicEventBuilder(topicId, eventName);
    }

    public static class OccasionEventBuilder {

        private final String eventName;
        private final Double value;
        private final int occasionType;

        /**
         * Copies the key, value and occasion type here, so the built event holds a snapshot of the
         * ActionRecord taken at construction.
         */
        OccasionEventBuilder(@NonNull ActionRecord builder) {
            eventName = builder.getActionKey();
            value = builder.getValue();
            occasionType = builder.getOccasionType();
        }

        public AutopilotEvent build() {
            return new AutopilotEvent(eventName, value, occasionType);
        }
    }

    public static OccasionEventBuilder newOccasionEventBuilder(@NonNull ActionRecord actionRecord) {
        return new OccasionEventBuilder(actionRecord);
    }

    public static class AppEventBuilder {

        private Double value;
        private String adNetwork;

        private final String eventName;

        AppEventBuilder(String eventName) {
            this.eventName = eventName;
        }

        public AppEventBuilder setValue(Double value) {
            this.value = value;
            return this;
        }

        public AutopilotEvent build() {
            return new AutopilotEvent(eventName, value, adNetwork);
        }
    }

    public static AppEventBuilder newAppEventBuilder(String eventName) {
        return new AppEventBuilder(eventName);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later field is misread.
     */
    protected AutopilotEvent(Parcel in) {
        isObjects = in.readByte() != 0;
        eventType = in.readInt();
        topicId = in.readString();
        eventName = in.readString();
        // A leading flag byte tells a null value (0) from a present one (1), because a boxed
        // Double cannot be written directly.
        eventValue = in.readByte() == 0 ? null : in.readDouble();
        objectId = in.readString();
        adNetwork = in.readString();
        occasionType = in.readString();
        // Read last because writeToParcel writes the map last.
        params = in.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isObjects ? 1 : 0));
        dest.writeInt(eventType);
        dest.writeString(topicId);
        dest.writeString(eventName);
        if (eventValue == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(eventValue);
        }
        dest.writeString(objectId);
        dest.writeString(adNetwork);
        dest.writeString(occasionType);
        dest.writeMap(params);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this field so the receiving side can rebuild events through the Parcel
     * constructor.
     */
    public static final Creator<AutopilotEvent> CREATOR = new Creator<AutopilotEvent>() {
        @Override
        public AutopilotEvent createFromParcel(Parcel in) {
            return new AutopilotEvent(in);
        }

        @Override
        public AutopilotEvent[] newArray(int size) {
            return new AutopilotEvent[size];
        }
    };

}
