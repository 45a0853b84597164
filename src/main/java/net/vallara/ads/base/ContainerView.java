package net.vallara.ads.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The views ads are laid out in.
 */
public class ContainerView {

    /**
     * A container an interstitial lays its ad out in.
     */
    public static class AdContainerView extends FrameLayout {
        public AdContainerView(Context context) {
            super(context);
        }
    }
}
