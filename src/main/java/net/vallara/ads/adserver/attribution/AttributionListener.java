/*
 * Callback pair that receives either the resolved attribution data or an error saying why it
 * failed.
 */
package net.vallara.ads.adserver.attribution;

import net.vallara.ads.adserver.model.AttributionInfo;
import net.vallara.ads.common.device.AcbError;

public interface AttributionListener {
    void onAttributionSuccess(AttributionInfo attributionInfo);

    void onAttributionFailure(AcbError acbError);
}
