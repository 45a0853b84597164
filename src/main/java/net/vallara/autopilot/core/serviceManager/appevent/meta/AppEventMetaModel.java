/*
 * Abstract cached service that looks up app event metadata by name and receives its configuration
 * as a ConfigCallback. A lookup may return null.
 */
package net.vallara.autopilot.core.serviceManager.appevent.meta;

import androidx.annotation.Nullable;

import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;

public abstract class AppEventMetaModel extends CacheableService implements ConfigCallback
{
    @Nullable
    public abstract AppEventMeta getAppEventMeta(String eventName);
}
