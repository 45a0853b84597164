package com.brinotor.dataanalytics.util;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.c.h;

public class PrefsHolder {
    private static h store = h.a(HSApplication.b(), "data_analytics_inter_process");

    public static h getStore() {
        return store;
    }
}
