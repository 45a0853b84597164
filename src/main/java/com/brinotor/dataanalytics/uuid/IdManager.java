/*
 * Resolves a persistent device id by trying the cached id, then the stored customer id, then a new
 * random UUID; the last two are saved as the cached id.
 */
package com.brinotor.dataanalytics.uuid;

import android.text.TextUtils;

import com.brinotor.dataanalytics.util.PrefsHolder;
import net.vallara.common.utils.Logger;

import java.util.UUID;

public class IdManager {

    private static CustomIdGenerator customGenerator;

    /**
     * Once any id is cached, this returns it on every later call, so a customer id that arrives
     * afterwards does not replace it.
     */
    private IdGenerator cacheGenerator = new IdGenerator() {
        @Override
        String generateId() {
            String uuid = PrefsHolder.getStore().getString("PREF_KEY_UUID", "");
            if (TextUtils.isEmpty(uuid)) {
                return fallback.generateId();
            }
            Logger.debug("DA_UuidGenerator", "cacheUuidGenerator: " + uuid);
            return uuid;
        }
    };

    private IdGenerator randomGenerator = new IdGenerator() {
        @Override
        String generateId() {
            String uuid = UUID.randomUUID().toString();
            Logger.debug("DA_UuidGenerator", "randomUuidGenerator: " + uuid);
            saveId(uuid);
            return uuid;
        }
    };

    public static void init() {
        customGenerator = new CustomIdGenerator();
    }

    public String getId() {
        try {
            // cached id first, then the custom id, then a fresh random one
            cacheGenerator.fallback = customGenerator;
            // The links are rewired on every call. If init has not run, customGenerator is null
            // and this line throws; the catch below then returns a fresh random id, which is also
            // saved.
            customGenerator.fallback = randomGenerator;

            return cacheGenerator.generateId();
        } catch (Exception e) {
            return randomGenerator.generateId();
        }
    }
}
