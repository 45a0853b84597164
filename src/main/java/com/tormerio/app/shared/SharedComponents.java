package com.tormerio.app.shared;

/**
 * Whether the components shared by the app's main and work processes may run.
 */
public class SharedComponents {

    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        SharedComponents.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
