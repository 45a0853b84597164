package net.vallara.ads.adadapter.TestnetInterstitialAdapter;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;

/**
 * A test vendor "testnet" for interstitial placements, found by AdLoader as the app's adapters
 * are: its placement id "fail" fails, "silent" never answers, any other loads one ad.
 */
public class TestnetInterstitialAdapter extends AdLoader {

    public TestnetInterstitialAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    @Override
    protected void onLoad() {
        String id = vendorConfig.getVendorPlacementId();
        if (id.equals("fail")) {
            notifyLoadFailed(AcbErrors.create("testnet", "no fill"));
        } else if (!id.equals("silent")) {
            notifyAdsLoaded(Collections.singletonList(new AcbInterstitialAd(vendorConfig) {
                @Override
                protected void show(Activity activity) {
                    notifyAdDisplayed();
                }
            }));
        }
    }
}
