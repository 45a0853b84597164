/*
 * Classifies a permission's state and sends permission requests for an activity. A status lookup
 * combines the live grant check with a set of group names stored in the "selvivo_permissions"
 * preferences and with a fixed permission-to-group table, so a granted sibling in the same group
 * changes the answer. A batch request also records which of its permissions the platform advises a
 * rationale for, in a static list that each request replaces.
 */
package com.selvivo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionManager {

    /**
     * Maps each known permission name to its platform group name. The static block fills it once
     * with 26 entries, and names not in it have no group.
     */
    private static final Map<String, String> PERMISSION_GROUPS = new HashMap<>(64);
    /**
     * Permissions from the latest requestPermissions call for which a rationale was advised; this
     * is shared static state, emptied at the start of every request.
     */
    private static List<String> pendingRationale = new ArrayList<>();

    /**
     * Returns 0 when granted, -2 when the group is in the stored denied set, 1 when a sibling in
     * the group is granted, and -1 otherwise. Example: READ_CONTACTS denied, its group not stored
     * and GET_ACCOUNTS granted gives 1. A permission outside the table gets an empty group name
     * and no siblings, so it gives -1 unless that empty name is stored.
     */
    public static int getPermissionStatus(@NonNull Context context, @NonNull String permission) {
        SharedPreferences prefs = context.getSharedPreferences("selvivo_permissions", Context.MODE_PRIVATE);
        Set<String> permanentlyDeniedGroups = prefs.getStringSet("permanently_denied_groups", new HashSet<String>());
        String targetGroup = getGroupOf(permission);

        if (isPermissionGranted(context, permission)) {
            // The set returned by getStringSet must not be modified in place, so a copy is edited.
            // It is written back only when the group was present, which clears the denied mark
            // once the permission is granted.
            Set<String> newSet = new HashSet<>(permanentlyDeniedGroups);
            if (newSet.remove(targetGroup)) {
                prefs.edit().putStringSet("permanently_denied_groups", newSet).apply();
            }
            return 0;
        }

        if (permanentlyDeniedGroups.contains(targetGroup)) {
            return -2;
        }

        // Checked only after the denied set, so a stored group takes priority over a granted
        // sibling.
        List<String> otherPermissions = getOtherPermissionsInGroup(permission);
        for (String pr : otherPermissions) {
            if (isPermissionGranted(context, pr)) {
                return 1;
            }
        }

        return -1;
    }

    @NonNull
    private static String getGroupOf(@NonNull String permission) {
        String group = PERMISSION_GROUPS.get(permission);
        // A permission missing from the table yields an empty name instead of null, which the set
        // lookup and the equals calls accept.
        return group == null ? "" : group;
    }

    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, @IntRange(from = 0) int requestCode) {
        // Cleared before the empty check, so even an empty request discards the previous rationale
        // list.
        pendingRationale.clear();
        if (permissions.length == 0) {
            return;
        }
        for (String permission : permissions) {
            // Sampled before the request is sent, so the list reflects the state left by earlier
            // requests.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                pendingRationale.add(permission);
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private static List<String> getOtherPermissionsInGroup(@NonNull String permission) {
        String group = getGroupOf(permission);
        if (group == null) {
            return new ArrayList<>();
        }
        List<String> permissions = new ArrayList<>();
        // Linear scan of the table for entries that share the group, skipping the permission
        // itself; the result follows HashMap iteration order.
        for (String pr : PERMISSION_GROUPS.keySet()) {
            if (!permission.equals(pr) && group.equals(PERMISSION_GROUPS.get(pr))) {
                permissions.add(pr);
            }
        }
        return permissions;
    }

    private static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        // When the flag is on and the device runs API 19, every permission counts as granted
        // without asking the platform.
        if (FeatureFlags.assumeGrantedOnKitKat && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static {
        // Lookups use plain map gets, so keys must match the permission strings exactly.
        PERMISSION_GROUPS.put("android.permission.READ_CALENDAR", "android.permission-group.CALENDAR");
        PERMISSION_GROUPS.put("android.permission.WRITE_CALENDAR", "android.permission-group.CALENDAR");
        PERMISSION_GROUPS.put("android.permission.READ_CALL_LOG", "android.permission-group.CALL_LOG");
        PERMISSION_GROUPS.put("android.permission.WRITE_CALL_LOG", "android.permission-group.CALL_LOG");
        PERMISSION_GROUPS.put("android.permission.PROCESS_OUTGOING_CALLS", "android.permission-group.CALL_LOG");
        PERMISSION_GROUPS.put("android.permission.CAMERA", "android.permission-group.CAMERA");
        PERMISSION_GROUPS.put("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS");
        PERMISSION_GROUPS.put("android.permission.WRITE_CONTACTS", "android.permission-group.CONTACTS");
        PERMISSION_GROUPS.put("android.permission.GET_ACCOUNTS", "android.permission-group.CONTACTS");
        PERMISSION_GROUPS.put("android.permission.ACCESS_FINE_LOCATION", "android.permission-group.LOCATION");
        PERMISSION_GROUPS.put("android.permission.ACCESS_COARSE_LOCATION", "android.permission-group.LOCATION");
        PERMISSION_GROUPS.put("android.permission.RECORD_AUDIO", "android.permission-group.MICROPHONE");
        PERMISSION_GROUPS.put("android.permission.READ_PHONE_STATE", "android.permission-group.PHONE");
        PERMISSION_GROUPS.put("android.permission.READ_PHONE_NUMBERS", "android.permission-group.PHONE");
        PERMISSION_GROUPS.put("android.permission.CALL_PHONE", "android.permission-group.PHONE");
        PERMISSION_GROUPS.put("android.permission.ANSWER_PHONE_CALLS", "android.permission-group.PHONE");
        PERMISSION_GROUPS.put("com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission-group.PHONE");
        PERMISSION_GROUPS.put("android.permission.USE_SIP", "android.permission-group.PHONE");
        PERMISSION_GROUPS.put("android.permission.BODY_SENSORS", "android.permission-group.SENSORS");
        PERMISSION_GROUPS.put("android.permission.SEND_SMS", "android.permission-group.SMS");
        PERMISSION_GROUPS.put("android.permission.RECEIVE_SMS", "android.permission-group.SMS");
        PERMISSION_GROUPS.put("android.permission.READ_SMS", "android.permission-group.SMS");
        PERMISSION_GROUPS.put("android.permission.RECEIVE_WAP_PUSH", "android.permission-group.SMS");
        PERMISSION_GROUPS.put("android.permission.RECEIVE_MMS", "android.permission-group.SMS");
        PERMISSION_GROUPS.put("android.permission.READ_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
        PERMISSION_GROUPS.put("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
    }
}
