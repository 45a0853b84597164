package com.selvivo.util;

/**
 * Switches of the utilities, off by default.
 */
public class FeatureFlags {

    /**
     * When on, PermissionManager reports every permission as granted on API 19.
     */
    public static boolean assumeGrantedOnKitKat = false;
}
