package net.vallara.ads.interstitialad.NativeInterstitial.UI;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A layout a native ad is shown in as an interstitial.
 */
public class NativeInterstitialView extends FrameLayout {
    public NativeInterstitialView(Context context) {
        super(context);
    }
}
