package net.vallara.ads.interstitialad.NativeInterstitial;

import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.expressad.nativead.NativeExpressAd;
import net.vallara.ads.interstitialad.ExpressInterstitial.ExpressInterstitialAd;

/**
 * A native ad shown as an interstitial, laid out as an express ad.
 */
public class NativeInterstitialAd extends ExpressInterstitialAd {

    public NativeInterstitialAd(AdConfig vendorConfig, AcbNativeAd nativeAd) {
        super(vendorConfig, new NativeExpressAd(nativeAd, null));
    }
}
