/*
 * Gives keyed access to typed values over a backing store, and getInstance caches one
 * SharedPreferences-backed helper per file name. Writes and read-modify-write steps run under a
 * lock object chosen from the key's hash, so runOnce and incrementInt are atomic against other
 * locked calls whose keys fall in the same bucket; plain reads take no lock. SharedPreferences
 * writes use apply, so the in-memory value changes at once and the disk write follows
 * asynchronously.
 */
package com.selvivo.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.c.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes either a named SharedPreferences file or the framework's PreferenceStore. Exactly one of
 * the two is set, and prefs == null selects the PreferenceStore.
 */
public class PrefsHelper {
    /**
     * Cache of helpers by file name, so each name yields one shared helper; it is touched only
     * inside the synchronized getInstance.
     */
    private static Map<String, PrefsHelper> instances = new HashMap<>();

    private SharedPreferences prefs;
    private PreferenceStore memoryStore;

    private PrefsHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }
    private PrefsHelper(PreferenceStore memoryStore) {
        this.memoryStore = memoryStore;
    }

    /**
     * Not cached: each call wraps PreferenceStore.getDefault() in a new helper, unlike getInstance.
     */
    public static PrefsHelper getDefault() {
        return new PrefsHelper(PreferenceStore.getDefault());
    }

    public static synchronized PrefsHelper getInstance(String name) {
        PrefsHelper instance = instances.get(name);

        if (instance == null) {
            // Created once per name from the application context and kept in the static map for
            // the life of the process.
            instance = new PrefsHelper(HSApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
            instances.put(name, instance);
        }

        return instance;
    }

    // Boxed hash bucket of the key, shared as a lock by keys in the same bucket
    private Object lockFor(String key) {
        // hashCode may be negative, so the remainder runs from -127 to 127. Autoboxing caches
        // Integer values in that range, so keys in the same bucket get the same lock object across
        // all helpers. Example: hashes 5 and 133 both give 5 and share a lock.
        return key.hashCode() % 128;
    }

    public int getInt(String key, int defValue) {
        return prefs == null ? memoryStore.getInt(key, defValue) : prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs == null ? memoryStore.getLong(key, defValue) : prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs == null ? memoryStore.getPlainString(key, defValue) : prefs.getString(key, defValue);
    }

    public void putFloat(String key, float value) {
        synchronized (lockFor(key)) {
            if (prefs == null) {
                memoryStore.putFloat(key, value);
            } else {
                prefs.edit().putFloat(key, value).apply();
            }
        }
    }

    /**
     * The check-and-set happens under the lock and the runnable runs outside it. The flag is
     * stored before the run, so a runnable that throws is not retried. Returns whether this call
     * ran it. Example: the first call with a fresh key stores true and runs; later calls return
     * false until the key is removed.
     */
    public boolean runOnce(@NonNull Runnable runnable, String key) {
        boolean doRun = false;

        synchronized (lockFor(key)) {
            if (prefs == null) {
                if (memoryStore.getBoolean(key, false)) {
                    doRun = false;
                } else {
                    memoryStore.putBoolean(key, true);
                    doRun = true;
                }
            } else {
                if (prefs.getBoolean(key, false)) {
                    doRun = false;
                } else {
                    prefs.edit().putBoolean(key, true).apply();
                    doRun = true;
                }
            }
        }

        if (doRun) {
            runnable.run();
        }

        return doRun;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs == null ? memoryStore.getBoolean(key, defValue) : prefs.getBoolean(key, defValue);
    }

    public int incrementInt(String key) {
        int value;
        synchronized (lockFor(key)) {
            if (prefs == null) {
                // A missing key counts as 0, so the first increment stores and returns 1.
                value = MathUtils.add(memoryStore.getInt(key, 0), 1);
                memoryStore.putInt(key, value);
            } else {
                value = MathUtils.add(prefs.getInt(key, 0), 1);
                prefs.edit().putInt(key, value).apply();
            }
        }
        return value;
    }

    public void putInt(String key, int value) {
        synchronized (lockFor(key)) {
            if (prefs == null) {
                memoryStore.putInt(key, value);
            } else {
                prefs.edit().putInt(key, value).apply();
            }
        }
    }

    public void putLong(String key, long value) {
        synchronized (lockFor(key)) {
            if (prefs == null) {
                memoryStore.putLong(key, value);
            } else {
                prefs.edit().putLong(key, value).apply();
            }
        }
    }

    public void putString(String key, String value) {
        synchronized (lockFor(key)) {
            if (prefs == null) {
                memoryStore.putPlainString(key, value);
            } else {
                prefs.edit().putString(key, value).apply();
            }
        }
    }

    public void putBoolean(String key, boolean value) {
        synchronized (lockFor(key)) {
            if (prefs == null) {
                memoryStore.putBoolean(key, value);
            } else {
                prefs.edit().putBoolean(key, value).apply();
            }
        }
    }

    public void remove(String key) {
        synchronized (lockFor(key)) {
            if (prefs == null) {
                memoryStore.remove(key);
            } else {
                prefs.edit().remove(key).apply();
            }
        }
    }
}
