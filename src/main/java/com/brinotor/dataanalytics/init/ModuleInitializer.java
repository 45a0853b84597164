package com.brinotor.dataanalytics.init;

import com.brinotor.dataanalytics.AnalyticsConfig;
import com.brinotor.dataanalytics.util.LocationResolver;
import net.vallara.common.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the SDK's modules once per process (EventProvider.initialize): the location module
 * resolves the city, which is logged as an event.
 */
public class ModuleInitializer {
    public void start() {
        Logger.debug("DA_ModuleInitializer", "start");
        LocationResolver.resolve(new LocationResolver.LocationCallback() {
            @Override
            public void onCityResolved(String city) {
                Logger.debug("DA_ModuleInitializer", "city: " + city);
                Map<String, Object> params = new HashMap<>();
                params.put("city", city);
                AnalyticsConfig.logEvent("location", params);
            }
        });
    }
}
