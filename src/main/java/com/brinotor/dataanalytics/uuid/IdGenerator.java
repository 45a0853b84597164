/*
 * Base for chained id sources: a subclass that has no id delegates to fallback, and saveId caches
 * any non-empty id in preferences.
 */
package com.brinotor.dataanalytics.uuid;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brinotor.dataanalytics.util.PrefsHolder;

abstract class IdGenerator {
    IdGenerator fallback;

    abstract String generateId();

    void saveId(@NonNull String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        PrefsHolder.getStore().putString("PREF_KEY_UUID", uuid);
    }
}
