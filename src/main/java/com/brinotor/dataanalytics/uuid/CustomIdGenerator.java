/*
 * Supplies the host app's customer user id as the device id once one has been stored. The
 * constructor registers a listener that saves each non-empty customer id to preferences.
 * generateId copies a stored id into the shared cached id before returning it, or defers to the
 * fallback when none is stored yet.
 */
package com.brinotor.dataanalytics.uuid;

import android.text.TextUtils;

import com.brinotor.dataanalytics.util.PrefsHolder;
import com.tormerio.app.framework.HSApplication;
import net.vallara.common.utils.Logger;

class CustomIdGenerator extends IdGenerator {

    CustomIdGenerator() {
        HSApplication.addCustomerUserIdListener(new HSApplication.CustomerUserIdListener() {
            @Override
            public void onGetCustomerUserID(String argCustomId) {
                Logger.debug("DA_CustomIdGenerator", "custom id: " + argCustomId);
                if (!TextUtils.isEmpty(argCustomId)) {
                    PrefsHolder.getStore().putString("PREF_KEY_CUSTOM_ID", argCustomId);
                }
            }
        });
    }

    @Override
    String generateId() {
        String uuid = PrefsHolder.getStore().getString("PREF_KEY_CUSTOM_ID", "");
        if (TextUtils.isEmpty(uuid)) {
            return fallback.generateId();
        }
        saveId(uuid);
        return uuid;
    }
}
