package net.vallara.ads;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblario.coin.cn.AppFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.vallara.AcbSdk;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.base.SplashAd;
import net.vallara.ads.base.config.AdConfigHelper;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.server.AdServer;
import net.vallara.ads.splash.SplashAdListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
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
        return AppFlow.findText(view, text);
    }

    /**
     * What the ad's listener is told, in order ("display", "click", "reward 1", "close", ...).
     */
    protected static List<String> record(Object ad) {
        final List<String> calls = new ArrayList<>();
        if (ad instanceof ExpressAd) {
            ((ExpressAd) ad).setListener(new ExpressAd.Listener() {
                public void onAdShown(ExpressAd ad) {
                    calls.add("shown");
                }

                public void onAdClicked(ExpressAd ad) {
                    calls.add("click");
                }
            });
        } else if (ad instanceof AcbInterstitialAd) {
            ((AcbInterstitialAd) ad).setListener(new AcbInterstitialAd.Listener() {
                public void onAdDisplayed() {
                    calls.add("display");
                }

                public void onAdDisplayFailed(AcbError error) {
                    calls.add("failed");
                }

                public void onAdClicked() {
                    calls.add("click");
                }

                public void onAdClosed() {
                    calls.add("close");
                }
            });
        } else {
            ((RewardedAd) ad).setListener(new RewardedAd.Listener() {
                public void onAdDisplay() {
                    calls.add("display");
                }

                public void onAdDisplayFailed(AcbError error) {
                    calls.add("failed");
                }

                public void onAdClicked() {
                    calls.add("click");
                }

                public void onAdClosed() {
                    calls.add("close");
                }

                public void onRewarded(int amount) {
                    calls.add("reward " + amount);
                }
            });
        }
        return calls;
    }

    /**
     * What a splash listener is told, in order ("loaded", "shown", "failed <code>", ...).
     */
    protected static SplashAdListener recorder(final List<String> calls) {
        return new SplashAdListener() {
            public void onAdLoaded(SplashAd ad) {
                calls.add("loaded");
            }

            public void onAdFailed(AcbError error) {
                calls.add("failed " + error.getCode());
            }

            public void onAdShown(SplashAd ad) {
                calls.add("shown");
            }

            public void onAdClicked(SplashAd ad) {
                calls.add("clicked");
            }

            public void onAdDismissed(SplashAd ad) {
                calls.add("dismissed");
            }
        };
    }
}
