package com.ad.adcaffe.adview.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import net.vallara.ads.R;

/**
 * Shows InterstitialView.showAd's view full screen, with a close button.
 */
public class InterstitialActivity extends Activity {

    public static InterstitialView interstitialView;

    private InterstitialView view;

    /**
     * The main-thread handler on which a click's redirects are timed (RedirectHandler).
     */
    public static class InterstitialHandler extends Handler {
        public InterstitialHandler() {
            super(Looper.getMainLooper());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = interstitialView;
        if (view == null) {
            finish();
            return;
        }
        FrameLayout layout = new FrameLayout(this);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button closeButton = new Button(this);
        closeButton.setId(R.id.interstitial_close_button);
        closeButton.setText(R.string.adcaffe_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.dismiss();
                finish();
            }
        });
        layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(layout);
        view.display();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitialView == view) {
            interstitialView = null;
        }
    }
}
