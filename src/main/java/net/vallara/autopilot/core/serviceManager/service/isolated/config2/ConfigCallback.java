/*
 * Single-method hook that receives a built ServiceConfig, such as migrated overrides, once it is
 * ready.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config2;

import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;

public interface ConfigCallback {
    public void onConfigReady(ServiceConfig serviceConfig);
}
