/*
 * Null-safe collection helpers: isEmpty treats null as empty, and unmodifiableMap wraps a map so
 * that later changes to the original still show through the view.
 */
package net.vallara.autopilot.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class CollectionUtils {
    public static boolean isEmpty(final Collection collection) {
        return collection == null || collection.size() <= 0;
    }

    /**
     * A read-only view of the map.
     */
    public static <K, V> Map<K, V> unmodifiableMap(Map<K, V> map) {
        return Collections.unmodifiableMap(map);
    }
}
