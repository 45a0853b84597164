package net.vallara.autopilot.core.serviceManager.service.config;

import net.vallara.autopilot.core.serviceManager.BaseService;

/**
 * Adds nothing to BaseService; ConfigService extends it.
 */
public abstract class BaseConfigService extends BaseService {
}
