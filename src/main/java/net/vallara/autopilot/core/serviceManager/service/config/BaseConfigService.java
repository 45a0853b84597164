/*
 * Abstract base type for the config service; it adds nothing to ManagedService.
 */
package net.vallara.autopilot.core.serviceManager.service.config;

import net.vallara.autopilot.core.serviceManager.ManagedService;

public abstract class BaseConfigService extends ManagedService {
}
