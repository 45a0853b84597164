/*
 * Lists the kinds of topic, each paired with the lowercase string kept in TOPIC_META's TOPIC_TYPE
 * column and with a LifeCycle that the predicate methods test. fromValue maps a stored string back
 * to its constant and toString returns that same string, so a type survives the trip through the
 * database.
 */
package net.vallara.autopilot.core.serviceManager.topicmeta2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum TopicType {

    LIFE_TIME("life_time", LifeCycle.LIFE_TIME),
    LOCAL_LIFE_TIME("local_life_time", LifeCycle.LIFE_TIME),
    ONE_DAY("one_day", LifeCycle.ONE_DAY),
    ONE_TIME("one_time", LifeCycle.ONE_TIME),
    OCCASION_VALUE_MGT("occasion_value_mgt", LifeCycle.LIFE_TIME),
    OCCASION_CONSTRAINT_MGT("occasion_constraint_mgt", LifeCycle.LIFE_TIME),
    RTOT_POPUP("rtot_popup", LifeCycle.RTOT_POPUP),
    OBJECTS("objects",LifeCycle.ONE_TIME),
    MICRO_LIFT_TIME("micro_life_time",LifeCycle.LIFE_TIME),
    ;

    private final String value;
    private final LifeCycle lifeCycle;

    TopicType(String value, LifeCycle lifeCycle) {
        this.value = value;
        this.lifeCycle = lifeCycle;
    }

    public static TopicType fromValue(String value)
    {
        // Any string not listed, for example "weekly", falls through to LIFE_TIME, so an unknown
        // stored type reads as a lifetime topic.
        switch (value) {
            case "local_life_time":
                return LOCAL_LIFE_TIME;
            case "one_day":
                return ONE_DAY;
            case "one_time":
                return ONE_TIME;
            case "occasion_value_mgt":
                return OCCASION_VALUE_MGT;
            case "occasion_constraint_mgt":
                return OCCASION_CONSTRAINT_MGT;
            case "rtot_popup":
                return RTOT_POPUP;
            case "objects":
                return OBJECTS;
            case "micro_life_time":
                return MICRO_LIFT_TIME;
            case "life_time":
            default:
                return LIFE_TIME;
        }
    }

    public String getValue() {
        return value;
    }

    public LifeCycle getLifeCycle() {
        return lifeCycle;
    }

    public boolean isLifeTime()
    {
        // True for five constants: LIFE_TIME, LOCAL_LIFE_TIME, OCCASION_VALUE_MGT,
        // OCCASION_CONSTRAINT_MGT and MICRO_LIFT_TIME.
        return getLifeCycle().equals(LifeCycle.LIFE_TIME);
    }

    /**
     * LIFE_TIME and ONE_DAY cases are kept once assigned, so they are recorded as current when
     * fetched; ONE_TIME and RTOT_POPUP cases are recorded when read.
     */
    public boolean isAssignedOnFetch()
    {
        // Adds ONE_DAY to the lifetime constants, so six constants return true.
        return isLifeTime() || getLifeCycle().equals(LifeCycle.ONE_DAY);
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Holds all nine constants in alphabetical order of their names, wrapped so that callers
     * cannot modify the list.
     */
    public static final List<TopicType> SORTED_VALUES = Collections.unmodifiableList(Arrays.asList(new TopicType[]{
            LIFE_TIME,LOCAL_LIFE_TIME,MICRO_LIFT_TIME,OBJECTS,OCCASION_CONSTRAINT_MGT,OCCASION_VALUE_MGT,ONE_DAY,ONE_TIME,RTOT_POPUP
    }));
}
