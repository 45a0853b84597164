package net.vallara.autopilot.core;

/**
 * Names of the occasion types of ActionRecord: 2 is "background", every other type "in_app", as
 * OccasionActionImpl prints them.
 */
public class OccasionTypeUtils {

    public static String toTypeName(int occasionType) {
        return occasionType == 2 ? "background" : "in_app";
    }
}
