/*
 * Host screen that exists only to show one front-show interstitial. On creation it registers
 * itself with the ad SDK singleton as the current activity, then asks
 * FrontShowInterstitialAdManager to load and show. It finishes itself when the ad closes or fails.
 * Back presses are ignored, so those two callbacks are the only places where the screen ends
 * itself.
 */
package com.oblario.coin.cn.common.reward;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.oblario.coin.cn.FlowerBaseActivity;

import java.util.HashMap;

/**
 *
 *插页广告管理的活动
 */
public final class FrontShowInterstitialAdActivity extends FlowerBaseActivity {
    private HashMap viewCache;

    /**
     * Caches findViewById results by id in a map built on first use. An id that resolves to null
     * is stored, but it is looked up again on each call, because get returns null.
     */
    @Override
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        net.vallara.AcbSdk instance = net.vallara.AcbSdk.getInstance();
        instance.registerActivity((Activity) this);
        net.vallara.AcbSdk instance2 = net.vallara.AcbSdk.getInstance();
        instance2.setCurrentActivity((Activity) this);
        // Clicks and shows need no action here. The screen finishes on close, and also on failure,
        // which covers an empty fetch.
        FrontShowInterstitialAdManager.getInstance().loadAndShow((Activity) this, new InterstitialAdCallback() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                FrontShowInterstitialAdActivity.this.finish();
            }

            @Override
            public void onAdFailed() {
                FrontShowInterstitialAdActivity.this.finish();
            }
        });
    }
}
