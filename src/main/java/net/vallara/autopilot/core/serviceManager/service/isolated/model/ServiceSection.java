/*
 * Holds one named, versioned section of user property metadata and tags, fixed at construction.
 * Both lists are copied into new read-only lists, so later changes to the caller's lists do not
 * reach this object. A null list stays null.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.service.isolated.property.UserPropertyMeta;

public final class ServiceSection {
    private final List<UserPropertyMeta> entries;

    private final List<String> tags;

    private final String name;

    private final int version;

    public ServiceSection(@Nullable List<UserPropertyMeta> entries, @Nullable List<String> tags, @NonNull String name, int version) {
        this.entries = unmodifiableCopy(entries);
        this.tags = unmodifiableCopy(tags);
        this.name = name;
        this.version = version;
    }

    /**
     * Copying into a new ArrayList before wrapping is what separates the stored list from the
     * caller's. For example, an input of [a, b] is stored as its own two-element list that no
     * other reference can change.
     */
    @Nullable
    private static <T> List<T> unmodifiableCopy(@Nullable List<? extends T> list) {
        if (list == null) {
            return null;
        }
        return Collections.unmodifiableList(new ArrayList<T>(list));
    }

    @Nullable
    public List<UserPropertyMeta> getEntries() {
        return entries;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }
}
