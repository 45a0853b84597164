package net.vallara.autopilot.utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(final Collection collection) {
        return collection == null || collection.size() <= 0;
    }
}
