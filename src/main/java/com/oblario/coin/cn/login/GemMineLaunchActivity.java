/*
 * Launch screen that decides where the app goes after start-up. onCreate requests start-up
 * permissions, logs open events and bumps a process-wide launch counter. routeAfterLaunch then
 * sends users without a token to LoginActivity, and sends the others either through a splash ad or
 * straight to the session login. The splash path ends in loadUserSession, which is reached when
 * the ad fails or is dismissed, or when the progress bar's listener fires. loadUserSession logs
 * in, then requests config, and opens the main AppActivity only when both succeed.
 */
package com.oblario.coin.cn.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.GemMineApplication;
import com.oblario.coin.cn.common.ad.AdConfig;
import com.oblario.coin.cn.common.analytics.AdEvents;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.common.utils.PermissionRequester;
import com.oblario.coin.cn.profile.UserManager;
import com.oblario.coin.cn.progress.SplashProgressBar;
import com.tormerio.app.framework.HSApplication;
import net.vallara.common.utils.Logger;
import com.richflower.coin.cn.R;
import com.selvivo.util.PrefsHelper;
import com.selvivo.util.Toaster;
import net.vallara.ads.base.SplashAd;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.splash.SplashAdListener;
import net.vallara.ads.splash.SplashAds;

import java.util.HashMap;
import java.util.Map;

import net.vallara.autopilot.Autopilot;
import net.vallara.autopilot.EventFacade;

import org.cocos2dx.javascript.AppActivity;

public class GemMineLaunchActivity extends FlowerBaseActivity {

    /**
     * Static, so it counts every instance created in this process; onCreate increments it before
     * routing.
     */
    private static int launchCount;
    private static boolean appOpenTracked;

    /**
     * The counter is already incremented when this runs, so the first launch in a process sees 1
     * and reports cold, while a later one sees 2 or more and reports hot.
     */
    private boolean isColdLaunch() {
        Logger.debug("GemMineLaunchActivity", "launch count = " + launchCount);
        return launchCount <= 1;
    }

    private void trackNewUser() {
        if(HSApplication.isMainProcess()) {
            // runOnce is keyed by the event name, so the new-user open event is logged at most
            // once under that key, and only from the main process.
            PrefsHelper.getDefault().runOnce(GemMineLaunchActivity::trackNewUserOpen, "DogRaise_Open_NewUser");
        }
    }

    private static void trackNewUserOpen() {
        EventTracker.trackEvent("DogRaise_Open_NewUser");
    }

    private void trackAppOpen(Bundle savedInstanceState) {
        EventTracker.trackEvent("App_Open");
        // Only a fresh launcher start counts here: a recreated activity has a savedInstanceState,
        // and other intents lack ACTION_MAIN.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            EventTracker.trackEvent("DogRaise_Open");
            // Static flag, so app_open goes out once per process even if several launch instances
            // pass the check above.
            if (!appOpenTracked) {
                EventFacade.logEvent("app_open");
                appOpenTracked = true;
            }
            // Persistent count of qualifying opens. Because the check is >= 3, app_open_3 fires on
            // the third open and again on every later one.
            int time = PrefsHelper.getDefault().getInt("pref_open_app_times", 0) + 1;
            PrefsHelper.getDefault().putInt("pref_open_app_times", time);
            if (PrefsHelper.getDefault().getInt("pref_open_app_times", 0) >= 3) {
                EventTracker.trackEvent("app_open_3");
            }
        }
    }

    private void routeAfterLaunch() {
        // Without a token the user must log in first; this screen finishes so back navigation
        // cannot return to it.
        if (UserManager.INSTANCE.hasToken()) {
            if (!HSApplication.skipSplashAd) {
                if (canShowSplash()) {
                    showSplashAd();
                } else {
                    loadUserSession();
                }
            } else {
                loadUserSession();
            }
        } else {
            com.selvivo.util.ActivityUtils.startActivity(this, LoginActivity.class);
            finish();
        }
    }

    private boolean canShowSplash() {
        boolean canShowSplash;
        String reason;
        // Checks run in order, and the first match supplies the logged reason: arriving straight
        // from login (LoginActivity sets this extra), the application-wide flag being off, or no
        // login ever recorded on this install.
        if (getIntent().getBooleanExtra("extra_from_login", false)) {
            reason = "from login";
            canShowSplash = false;
        } else if (!GemMineApplication.enabled) {
            canShowSplash = false;
            reason = "GemMineApplication.isShowSplashAd=" + GemMineApplication.enabled;
        } else if (!PrefsHelper.getDefault().getBoolean("hasEverLoggedIn", false)) {
            canShowSplash = false;
            reason = "hasEverLoggedIn=false";
        } else {
            canShowSplash = true;
            reason = null;
        }
        if (!canShowSplash) {
            Logger.info("GemMineLaunchActivity", reason);
            return false;
        }
        Logger.info("GemMineLaunchActivity", "can show splash");
        return true;
    }

    private void loadUserSession() {
        // Called with null code and state, unlike the WeChat login in LoginActivity. The callbacks
        // are Kotlin function types, which is why each lambda returns null.
        UserManager.INSTANCE.login(null, null, (success, message) -> {
            if (!success) {
                // On either failure only a toast appears; the screen stays up and nothing here
                // retries.
                Toaster.showRes(R.string.tips_network_error);
            } else {
                ConfigManager.INSTANCE.requestLogin(loginSuccess -> {
                    if (!loginSuccess) {
                        Toaster.showRes(R.string.tips_network_error);
                    } else {
                        openMainActivity();
                    }
                    return null;
                });
            }
            return null;
        });
    }

    private void openMainActivity() {
        com.selvivo.util.ActivityUtils.startActivity(this, AppActivity.class);
        // Disabling the transition makes the switch to the main screen immediate, and finish
        // removes this screen from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    private void retryUserSession() {
        loadUserSession();
    }

    private void showSplashAd() {
        // Cold or hot is decided by launchCount, which onCreate has already incremented for this
        // launch.
        Autopilot.getInstance().getTopic("topic-7xgwz07ed").trigger(isColdLaunch() ? "splashad_chance" : "hot_splashad_chance");
        EventTracker.trackEvent("SplashAd_Chance", "type", isColdLaunch() ? "cold" : "hot");
        setContentView(R.layout.activity_splash_ad);
        RelativeLayout splashAdContainer = findViewById(R.id.splash_ad_container);
        SplashProgressBar progressBar = findViewById(R.id.progress_bar_loading);
        // The progress bar's listener is the other way out of the splash: when it fires,
        // onSplashFinished dismisses the ad and continues to the session login.
        progressBar.setIProgressListener(this::onSplashFinished);
        String splash = AdConfig.getInstance().getPlacement("splash");
        final String adPlacement = splash;
        SplashAds.show(this, splashAdContainer, adPlacement, adPlacement, new SplashAdListener() {
            private SplashAd ad;

            @Override
            public void onAdLoaded(SplashAd ad) {
                this.ad = ad;
                EventTracker.trackEvent("SplashAd_Show", "type", isColdLaunch() ? "cold" : "hot");
                // Hiding and cancelling the bar once an ad loads keeps its listener from cutting
                // the ad short.
                progressBar.setVisibility(View.GONE);
                progressBar.cancelProgress();
                GemMineApplication.enabled = false;
                AdEvents.ecpmCollection(ad.getCpmInfo(), ad.getEcpm(), "splash");
            }

            @Override
            public void onAdFailed(AcbError error) {
                Map<String, Object> data = new HashMap<>();
                data.put("code", String.valueOf(error.getCode()));
                data.put("type", "splash");
                // Codes 28 and 29 get their own event, in addition to the general error collection
                // below.
                if (error.getCode() == 28 || error.getCode() == 29) {
                    EventTracker.trackEvent("SplashAd_FailShow_Message", data);
                }
                EventTracker.trackEvent("AdErrorCode_Message_Collection", data);

                // The flag is also cleared on failure, not only in onAdLoaded, so a failure blocks
                // further splash attempts in this process too.
                GemMineApplication.enabled = false;
                if (ad != null) {
                    ad.release();
                }

                // A failed ad moves straight on to the session login.
                retryUserSession();
                progressBar.finishProgress();
                progressBar.cancelProgress();
            }

            @Override
            public void onAdClicked(SplashAd clickedAd) {
                EventTracker.trackEvent("SplashAd_Click", "type", isColdLaunch() ? "cold" : "hot");
                Autopilot.getInstance().getTopic("topic-7xgwz07ed").trigger(isColdLaunch() ? "splashad_click" : "hot_splashad_click");
                AdEvents.events.luckyDrawBoxPopClick();
            }

            @Override
            public void onAdDismissed(SplashAd dismissedAd) {
                if (dismissedAd != null) {
                    dismissedAd.release();
                }

                if (ad != null) {
                    ad.release();
                }

                // Dismissal is the normal end of a shown ad. Both the passed ad and the one kept
                // from onAdLoaded are released before the session login starts.
                retryUserSession();
            }
        });
    }

    private void onSplashFinished() {
        SplashAds.dismiss();
        loadUserSession();
    }

    @Override
    public void onAttachedToWindow() {
        // setStatusBarColor and setNavigationBarColor need API 21, hence the version check. The
        // layout flags let content extend under the system bars, which are then made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getAttributes().systemUiVisibility |= (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches every view, including the splash ad container, and dismisses any splash still
        // showing.
        ViewGroup decorViewGroup = (ViewGroup) getWindow().getDecorView();
        decorViewGroup.removeAllViews();
        SplashAds.dismiss();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The finally block runs even if super.onCreate throws, and the exception still propagates
        // after it.
        try {
            super.onCreate(savedInstanceState);
        } finally {
            PermissionRequester.requestStartupPermissions(this);
            findViewById(android.R.id.content).setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            ActivityUtils.setupWindow(this);
            trackNewUser();
            trackAppOpen(savedInstanceState);
            // Incremented before routing so that isColdLaunch, called during routing, already
            // counts this launch.
            launchCount++;
            routeAfterLaunch();
        }
    }
}
