package net.vallara.ads.expressad.nativead;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ContainerView;
import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.load.PlacementConfig;

/**
 * A native ad shown as an express ad: its title, description and button text in a plain view.
 */
public class NativeExpressAd extends ExpressAd {
    private final AcbNativeAd nativeAd;

    public NativeExpressAd(AcbNativeAd nativeAd, PlacementConfig config) {
        super(nativeAd.getVendorConfig());
        this.nativeAd = nativeAd;
        nativeAd.setListener(new AcbNativeAd.Listener() {
            @Override
            public void onAdShown(AcbNativeAd ad) {
                notifyShown();
            }

            @Override
            public void onAdClicked(AcbNativeAd ad) {
                notifyClicked();
            }
        });
    }

    /**
     * The native ad in the app's layout for it; the ad reports its impression and clicks.
     */
    public View createView(Context context, ContainerView.Builder layout) {
        return layout.inflate(context, nativeAd);
    }

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        for (String text : new String[]{nativeAd.getTitle(), nativeAd.getDescription(), nativeAd.getButtonText()}) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.BLACK);
            layout.addView(view);
        }
        return track(layout);
    }

    /**
     * A tap on the view is a click; its first showing on screen is the impression.
     */
    private View track(View layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClicked();
            }
        });
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                notifyShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return layout;
    }

    @Override
    protected void doRelease() {
        nativeAd.release();
    }
}
