package net.vallara.ads.adadapter.TestnetSplashAd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.SplashAd;

/**
 * A test vendor "testnet" for splash placements: shows a view saying "Splash" in the container;
 * tapping it is a click.
 */
public class TestnetSplashAd extends SplashAd {

    public TestnetSplashAd(AdConfig adConfig) {
        super(adConfig);
    }

    @Override
    protected void onLoad(Activity activity, ViewGroup container) {
        TextView view = new TextView(activity);
        view.setText("Splash");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdClicked(TestnetSplashAd.this);
            }
        });
        container.addView(view);
        notifyAdLoadFinished();
        notifyAdDisplayed();
    }
}
