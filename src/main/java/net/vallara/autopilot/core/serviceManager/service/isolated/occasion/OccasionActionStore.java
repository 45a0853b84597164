/*
 * Declares an abstract managed service that looks up occasion actions by occasion id and count,
 * and registers occasion listeners from an action record.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.occasion;

import java.util.List;

import net.vallara.autopilot.ActionRecord;
import net.vallara.autopilot.core.OccasionActionImpl;
import net.vallara.autopilot.core.serviceManager.ManagedService;

public abstract class OccasionActionStore extends ManagedService {

    public abstract List<OccasionActionImpl> getOccasionActions(String occasionId, int count);
    public abstract void registerOccasionListener(ActionRecord occasionActiveRecord);
}
