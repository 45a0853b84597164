package net.vallara.ads.fake;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.base.AdConfig;
import net.vallara.ads.load.AdType;

/**
 * Where the SDK's fake ads (test mode) come from: a placement, and the "fake" vendor of each
 * format. A fake full-screen ad shows as a plain layer over the Activity.
 */
public class FakeAdSource {
    private final String placementId;

    private FakeAdSource(String placementId) {
        this.placementId = placementId;
    }

    public static FakeAdSource createSource(String placementId) {
        return new FakeAdSource(placementId);
    }

    AdConfig config(AdType adType) {
        Map<String, Object> vendor = new HashMap<>();
        vendor.put("adType", "fake" + adType.getName());
        vendor.put("id", Collections.singletonList(placementId));
        return new AdConfig(vendor, adType, placementId);
    }

    /**
     * A full-screen layer saying "Test Ad": tapping it is a click, its "Close" closes it.
     */
    static void showLayer(final Activity activity, final Runnable onClick, final Runnable onClose) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.DKGRAY);
        TextView ad = new TextView(activity);
        ad.setText("Test Ad");
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        layer.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setPadding(32, 32, 32, 32);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(layer);
                onClose.run();
            }
        });
        layer.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
