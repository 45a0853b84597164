/*
 * Declares the two upload hooks; DefaultUploadService maps flush to a session-end upload and
 * setActive to an initial-completed upload.
 */
package net.vallara.autopilot.core.serviceManager.service.upload;

import net.vallara.autopilot.core.serviceManager.ManagedService;

public abstract class UploadService extends ManagedService {
    public abstract void flush();

    public abstract void setActive(boolean isObject);
}
