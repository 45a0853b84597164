/*
 * Deprecated static shortcuts that read a double or boolean from a named config through the
 * Autopilot singleton. The caller's default is passed through to the store.
 */
package net.vallara.autopilot;

@Deprecated
public class ConfigValues {
    @Deprecated
    public static double getDouble(String configKey, String name, double defaultValue) {
        return Autopilot.getInstance().getConfig(configKey).getDouble(name, defaultValue);
    }

    @Deprecated
    public static boolean getBoolean(String configKey, String name, boolean defaultValue) {
        return Autopilot.getInstance().getConfig(configKey).getBoolean(name, defaultValue);
    }
}
