package net.vallara.autopilot.core.serviceManager;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

/**
 * Base class for modules. It holds the context and topic passed to init, plus an in-memory LRU
 * cache of up to 500 entries counted one per entry.
 */
public abstract class CacheableService {

    private Topic topic;
    protected Context context;
    private LruCache<String, Object> cache = new LruCache<>(500);

    /**
     * get cache from memory
     * @param key cache key
     * @return cache data
     */
    @Nullable
    protected Object getCached(@NonNull String key) {
        return cache.get(key);
    }

    /**
     * put cache to memory
     * @param key cache key
     * @param object data
     */
    protected void putCached(@NonNull String key, Object object) {
        // Empty keys and null values are dropped silently, because LruCache rejects null keys and
        // values.
        if (!TextUtils.isEmpty(key) && object != null) {
            cache.put(key, object);
        }
    }

    /**
     * Decide whether this Service is able to init.
     * If shouldInit() returns false, init() reports failure.
     */
    protected boolean shouldInit() {
        return true;
    }

    /**
     * Fields are set before shouldInit so subclasses can read them there. The method is final;
     * subclasses hook in through shouldInit.
     */
    public final boolean init(@NonNull Context context, @NonNull Topic topic) {
        this.context = context;
        this.topic = topic;
        return shouldInit();
    }

    /**
     * Called when the owning manager is destroyed; clears the cache.
     */
    protected void onDestroy() {
        cache.evictAll();
    }

    /**
     * clear this cache from memory
     * @param key cache key
     */
    protected void removeCached(@NonNull String key) {
        cache.remove(key);
    }

    @NonNull
    protected Topic getTopic() {
        return topic;
    }

    /**
     * clear all cache from memory
     */
    protected void clearCache() {
        cache.evictAll();
    }
}
