package net.vallara.ads.fake;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.load.AdType;

/**
 * The SDK's fake express ad (test mode): a plain "Test Ad" view, shown once it is attached.
 */
public class FakeExpressAd extends ExpressAd {

    public FakeExpressAd(FakeAdSource source) {
        super(source.config(AdType.EXPRESS));
    }

    @Override
    public View createView(Context context) {
        TextView view = new TextView(context);
        view.setText("Test Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClicked();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                notifyShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }
}
