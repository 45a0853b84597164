package net.vallara.autopilot.core.serviceManager.service.upload;

import net.vallara.autopilot.core.serviceManager.Service2;

/**
 * Entry point for starting event uploads from outside the upload package.
 */
public abstract class UploadService extends Service2 {
    public abstract void flush();

    public abstract void setActive(boolean isObject);
}
