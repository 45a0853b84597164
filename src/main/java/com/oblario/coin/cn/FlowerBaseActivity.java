/*
 * Base activity that binds a screen to the ad SDK, caches view lookups, returns resources passed
 * through DisplayScaler and reports page visits to MobclickAgent. Subclasses call initAds
 * themselves; the resource, pause and resume overrides apply to every subclass without any call.
 */
package com.oblario.coin.cn;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.oblario.coin.cn.common.ad.AdManager;
import com.oblario.coin.cn.utils.DisplayScaler;
import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.vallara.AcbSdk;

public class FlowerBaseActivity extends HSAppCompatActivity {
    /**
     * Maps a boxed view id to the View that findViewById returned for it; created on the first
     * lookup and never cleared, so an id keeps returning the first non-null view found.
     */
    private HashMap viewCache;

    /**
     * Registers this activity with the AcbSdk singleton before marking it as the current activity,
     * and only then initialises AdManager, so the SDK already knows the screen when the ad manager
     * starts.
     */
    protected final void initAds() {
        AcbSdk firstInstance = AcbSdk.getInstance();
        Intrinsics.checkNotNullExpressionValue((Object) firstInstance, "AcbSdk.getInstance()");
        Activity activity = this;
        firstInstance.registerActivity(activity);
        AcbSdk secondInstance = AcbSdk.getInstance();
        Intrinsics.checkNotNullExpressionValue((Object) secondInstance, "AcbSdk.getInstance()");
        secondInstance.setCurrentActivity(activity);
        AdManager.INSTANCE.init();
    }

    /**
     * Returns the cached view when one exists, otherwise calls findViewById and stores the result;
     * a null result is stored too, but because get then returns null the next call searches again.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public Resources getResources() {
        // Every resource lookup of this activity goes through DisplayScaler with 360, so layouts
        // and dimensions read here see the scaled values.
        Resources scaleResources = DisplayScaler.scaleResources(super.getResources(), 360);
        Intrinsics.checkNotNullExpressionValue((Object) scaleResources, "AdaptScreenUtils.adaptWi…uper.getResources(), 360)");
        return scaleResources;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
