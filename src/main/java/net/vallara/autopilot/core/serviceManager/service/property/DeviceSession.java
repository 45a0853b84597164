/*
 * Abstract managed-service contract for device session data. It offers a read view through
 * getClientInfo, the service metadata list through getServices, and a restricted writer through
 * getEditor.
 */
package net.vallara.autopilot.core.serviceManager.service.property;

import androidx.annotation.NonNull;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.service.isolated.property.UserPropertyMeta;

public abstract class DeviceSession extends ManagedService {
    @NonNull
    public abstract ClientInfo getClientInfo();

    @NonNull
    public abstract DeviceSessionEditor getEditor();

    public abstract List<UserPropertyMeta> getServices();

    /**
     * A narrow write interface whose setters return the editor for chaining. DeviceInfoService
     * implements it by forwarding each call to the store editor until commit.
     */
    public interface DeviceSessionEditor {
        @NonNull
        DeviceSessionEditor setGdprStatus(int status);

        @NonNull
        DeviceSessionEditor setInstallationId(String id);

        void commit();

        @NonNull
        DeviceSessionEditor setAdvertisingId(String id);

        @NonNull
        DeviceSessionEditor setUserId(String id);
    }
}
