/*
 * Names a topic; a null or empty name maps to the shared DEFAULT instance. of() reuses instances
 * through an LRU cache of five names, but equals and hashCode compare only the name, so an
 * instance rebuilt after eviction still equals earlier ones.
 */
package net.vallara.autopilot.core.serviceManager;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Topic {

    public static final Topic DEFAULT = new Topic("");
    private static final LruCache<String, Topic> cache = new LruCache<>(5);

    @NonNull
    private final String name;

    private Topic(@NonNull String name) {
        this.name = name;
    }

    public static Topic of(@Nullable String name) {

        if (TextUtils.isEmpty(name)) {
            return DEFAULT;
        }

        // The get and put are not one atomic step, so two callers racing on a new name may receive
        // different, though equal, instances.
        Topic instance = cache.get(name);
        if (instance == null) {
            instance = new Topic(name);
            cache.put(name, instance);
        }
        return instance;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Topic) {
            return this.name.equals(((Topic) o).name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
