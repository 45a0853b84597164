package com.baidu.mobads.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.a.a.k;

/**
 * Stand-in for the Baidu mobile ads SDK's feed ad view (see com.baidu.mobads.j): shows the ad's
 * title and description (setAdData).
 */
public class FeedNativeView extends LinearLayout {
    private final TextView title;
    private final TextView description;

    public FeedNativeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        title = new TextView(context);
        description = new TextView(context);
        addView(title);
        addView(description);
    }

    public void setAdData(k ad) {
        title.setText(ad.b());
        description.setText(ad.a());
    }
}
