/*
 * Abstract managed service that accepts events to log, global params, foreground changes, active
 * reports and flush requests, leaving the handling of each to an implementation.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog;

import java.util.Map;

import net.vallara.autopilot.core.serviceManager.ManagedService;

public abstract class EventLogService extends ManagedService {

    public abstract void logEvent(AutopilotEvent event);

    public abstract void updateGlobalParams(Map<String, String> params);

    public abstract void setForeground(boolean foreground);

    public abstract void reportActive();

    public abstract void flush();
}
