package net.vallara.autopilot.core.serviceManager.service.config;

import net.vallara.autopilot.core.serviceManager.Service2;

/**
 * Adds nothing to BaseService; ConfigService extends it.
 */
public abstract class BaseConfigService extends Service2 {
}
