package net.vallara.ads.base;

import net.vallara.ads.common.device.AcbError;

/**
 * Told the outcome of a loader's bidding.
 */
public interface AdEventListener {
    void onPriceReady(double price);

    void onError(AcbError error);
}
