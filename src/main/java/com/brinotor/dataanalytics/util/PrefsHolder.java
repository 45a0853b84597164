/*
 * Holds one process-wide PreferenceStore, created when the class loads, so the application context
 * must already exist then.
 */
package com.brinotor.dataanalytics.util;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.c.PreferenceStore;

public class PrefsHolder {
    private static PreferenceStore store =
            PreferenceStore.create(HSApplication.getContext(), "data_analytics_inter_process");

    public static PreferenceStore getStore() {
        return store;
    }
}
