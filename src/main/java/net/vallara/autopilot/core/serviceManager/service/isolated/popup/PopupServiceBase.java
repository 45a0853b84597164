/*
 * Abstract contract for a popup service that shows a popup on demand and can be switched on or
 * off.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.popup;

import net.vallara.autopilot.core.serviceManager.ManagedService;

public abstract class PopupServiceBase extends ManagedService {
    public abstract void showPopup();

    public abstract void setEnabled(boolean enabled);
}
