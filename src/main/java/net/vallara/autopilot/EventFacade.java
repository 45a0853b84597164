/*
 * Deprecated static shortcuts onto the Autopilot singleton's event logger and config store. Each
 * one fetches the logger or store again on every call.
 */
package net.vallara.autopilot;

@Deprecated
public class EventFacade {
    @Deprecated
    public static void flush() {
        Autopilot.getInstance().getEventLogger().flush();
    }

    @Deprecated
    public static void logEvent(String eventName) {
        // The cast selects the Double overload, so a one-argument event is logged with a null
        // value.
        logEvent(eventName, (Double) null);
    }

    @Deprecated
    public static void logEvent(String eventName, Double value) {
        Autopilot.getInstance().getEventLogger().logEvent(eventName, value);
    }

    @Deprecated
    public static void setValue(String configKey, String valueName) {
        // Delegates with a null value, so the action is set with no fraction.
        setValue(configKey, valueName, null);
    }

    @Deprecated
    public static void setValue(String configKey, String valueName, Double value) {
        Autopilot.getInstance().getConfig(configKey).setValue(valueName, value);
    }
}
