/*
 * Contract for producing the next PayloadRequest, or null when nothing needs fetching.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.configFetch;

import androidx.annotation.Nullable;

interface RequestFactory {
    @Nullable
    PayloadRequest buildRequest(boolean isDaemon, boolean isFull, boolean lifeTimeOnly);

}
