package net.vallara.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.vallara.AcbSdk;
import net.vallara.ads.base.Ad2;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.base.SplashAd;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.expressad.ExpressAdLoader;
import net.vallara.ads.expressad.ExpressAdManager;
import net.vallara.ads.interstitialad.InterstitialManager;
import net.vallara.ads.load.PlacementController;
import net.vallara.ads.rewarded.RewardedVideoLoader;
import net.vallara.ads.rewarded.RewardedVideoManager;
import net.vallara.ads.server.AdServer;
import net.vallara.ads.splash.SplashAdListener;
import net.vallara.ads.splash.SplashAds;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

public abstract class AdTestSupport {
    protected static AdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServer();
        System.setProperty("net.vallara.ads.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The app's ad config with test mode on, or with the given placement config added.
     */
    protected static Map<String, Object> appConfig(String extra) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AcbSdk.getInstance().init(app, null);
        Map<String, Object> config = new Gson().fromJson(new Gson().toJson(AdConfigHelper.getConfigMap()), new TypeToken<Map<String, Object>>() {
        }.getType());
        if (extra == null) {
            config.put("testMode", true);
        } else {
            config.putAll(new Gson().<Map<String, Object>>fromJson(extra, new TypeToken<Map<String, Object>>() {
            }.getType()));
        }
        AcbSdk.getInstance().init(app, config);
        return config;
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
