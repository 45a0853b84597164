/*
 * Login screen for WeChat sign-in, with privacy and permission gates for first-time users.
 * onCreate shows the short login page to users who have logged in before, while others pass
 * through privacy consent and a permission page before the first-login page. A login tap sends a
 * WeChat auth request, and the result arrives as a NotificationCenter broadcast handled in
 * onReceive. Its code is combined with an id from HSApplication.fetchId and passed to
 * UserManager.login. loginInProgress blocks repeated taps and duplicate login calls until
 * onLoginResult clears it; on success the install is marked as logged in and control passes to
 * GemMineLaunchActivity.
 */
package com.oblario.coin.cn.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import kotlin.Unit;

import com.brinotor.dataanalytics.AnalyticsConfig;
import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.config.ConfigUrls;
import com.oblario.coin.cn.common.utils.PermissionRequester;
import com.oblario.coin.cn.common.utils.PermissionUtils;
import com.tormerio.app.privacy.PrivacyConsent;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.oblario.coin.cn.wechat.WeChatHelper;
import com.oblario.coin.cn.profile.UserManager;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.AppConfig;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.utils.DataBundle;
import com.richflower.coin.cn.R;
import com.selvivo.util.PermissionChecker;
import com.selvivo.util.PermissionManager;
import com.selvivo.util.PrefsHelper;
import com.selvivo.util.Toaster;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends FlowerBaseActivity implements NotificationObserver {
    /**
     * Set by startLogin and cleared only in onLoginResult; while it is true, taps and incoming
     * codes are ignored.
     */
    private boolean loginInProgress = false;
    /**
     * Created only when privacy consent is missing on the first-login page, so it may stay null.
     */
    private PrivacyAgreementDialog permissionDialog;

    /**
     * Returns Unit because it is passed as a Kotlin callback; from Java that means returning null.
     */
    private Unit onLoginResult(Boolean success, String message) {
        loginInProgress = false;
        if (success) {
            AnalyticsConfig.setUserId(UserManager.INSTANCE.getToken());
            Map<String, Object> loginEventData = new HashMap<>(2);
            // Read before markLoggedIn below, so a first login reports "cash" and later ones
            // report "normal".
            loginEventData.put("type", hasEverLoggedIn() ? "normal" : "cash");
            loginEventData.put("mode", "wechat");
            EventTracker.trackEvent("LoginPage_Login_Success", loginEventData);
            markLoggedIn();
            Intent intent = new Intent(this, GemMineLaunchActivity.class);
            // This extra makes GemMineLaunchActivity.canShowSplash refuse the splash ad right
            // after login.
            intent.putExtra("extra_from_login", true);
            startActivity(intent);
            finish();
        } else {
            Toaster.showRes(R.string.network_error_reload_msg);
            EventTracker.trackEvent("LoadingPage_Fail");
        }
        return null;
    }

    private void onWechatLoginClick(View view) {
        checkWechatInstalled();
    }

    private void handleWechatCode(String code) {
        // fetchId answers asynchronously, so the activity may already be destroyed by then;
        // startLoginIfAlive checks that first.
        HSApplication.fetchId(state -> {
            startLoginIfAlive(code, state);
        });
    }

    private void startLogin(String code, String state) {
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        UserManager.INSTANCE.login(code, state, this::onLoginResult);
    }

    private void onPermissionClick(View view) {
        requestPermissions();
    }

    private void startLoginIfAlive(String code, String state) {
        if (isDestroyed()) {
            return;
        }
        startLogin(code, state);
    }

    public static boolean hasEverLoggedIn() {
        return PrefsHelper.getDefault().getBoolean("hasEverLoggedIn", false);
    }

    public static void markLoggedIn() {
        PrefsHelper.getDefault().putBoolean("hasEverLoggedIn", true);
    }

    private void requestPermissions() {
        EventTracker.trackEvent("PermissionAlert_Click");
        // The settings page is used only after an earlier request (pref set) and when some
        // permission can no longer be asked for by the system dialog. Its result returns under
        // request 1001 and refreshes the page in onActivityResult.
        if (PrefsHelper.getDefault().getBoolean("pref_request_permission", false) && PermissionUtils.hasPermanentlyDeniedPermission(this)) {
            PermissionRequester.openAppSettings(this, 1001);
        } else {
            PermissionManager.requestPermissions(LoginActivity.this,
                    PermissionUtils.allPermissions, 1002);
            EventTracker.trackEvent("PermissionAlert_Start");
        }
        // Set after either branch, so the very first tap always goes to the system dialog.
        PrefsHelper.getDefault().putBoolean("pref_request_permission", true);
    }

    private void refreshPermissionState() {
        checkPermissions();
    }

    private void checkPermissions() {
        // With all permissions present, the first-login page replaces this one; otherwise the
        // permission page and its authorize button are shown, and results come back through
        // onRequestPermissionsResult.
        if (PermissionUtils.hasAllPermissions()) {
            EventTracker.trackEvent("Permission_Success", "type", PermissionManager.getPermissionStatus(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? "location" : "no location");
            showFirstLoginPage();
        } else {
            setContentView(R.layout.activity_permissions);

            View permissionButton = findViewById(R.id.button_permission_authorize);
            ViewTouchUtils.setPressAnimation(permissionButton);
            permissionButton.setOnClickListener(this::onPermissionClick);
            EventTracker.trackEvent("PermissionAlert_Show");
            EventTracker.trackEvent("Permission_Start");
        }
    }

    private void showFirstLoginPage() {
        setContentView(R.layout.activity_login_first);

        // The agreement dialog opens on top of the login page when consent is missing; the page
        // behind it is built anyway.
        if (!PrivacyConsent.isPrivacyGranted()) {
            permissionDialog = new PrivacyAgreementDialog(this);
            permissionDialog.show();
            EventTracker.trackEvent("AgreementAlert_Show");
        }

        TextView cashValue = (TextView) findViewById(R.id.tv_cash_value);

        int coins = getLoginCoinReward();
        cashValue.setText(String.valueOf(coins));

        setupLoginPage();
    }

    private void setupLoginPage() {
        View loginButton = findViewById(R.id.button_login_wechat);
        loginButton.setOnClickListener(this::onWechatLoginClick);

        TextView priacyLinkTextView = findViewById(R.id.login_privacy_text_with_link);
        priacyLinkTextView.setText(buildPrivacyText());
        priacyLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Registers for the WeChat login broadcast that onReceive consumes; onDestroy removes the
        // observer.
        NotificationCenter.addObserver("notification_we_chat_login_result", this);

        ViewTouchUtils.setPressAnimation(loginButton);

        Map<String, Object> data = new HashMap<>();
        data.put("type", hasEverLoggedIn() ? "normal" : "cash");
        String permissionState = buildPermissionSummary();
        data.put("permission", permissionState);
        EventTracker.trackEvent("LoginPage_Show", data);

        showRestrictionToast();
    }

    /**
     * Joins the granted permissions with "+". For example, phone state and location granted gives
     * "read_phone_state+location", and none granted gives an empty string.
     */
    private String buildPermissionSummary() {
        StringBuilder permissionState = new StringBuilder();
        if (PermissionChecker.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            permissionState.append("read_phone_state");
        }
        if (PermissionChecker.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!TextUtils.isEmpty(permissionState)) {
                permissionState.append("+");
            }
            permissionState.append("storage");
        }
        if (PermissionChecker.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!TextUtils.isEmpty(permissionState)) {
                permissionState.append("+");
            }
            permissionState.append("location");
        }
        return String.valueOf(permissionState);
    }

    private void showRestrictionToast() {
        // The extra defaults to -1, so only an intent carrying exactly 50119 shows the restriction
        // toast.
        if (getIntent().getIntExtra("BUNDLE_LOGIN_ERROR_WE_CHAT_RESTRICTION_CODE", -1) == 50119) {
            Toaster.showRes(R.string.login_we_chat_fail_restriction_text);
        }
    }

    private void checkWechatInstalled() {
        if (loginInProgress) {
            return;
        }

        String type = "wechat";
        // Without WeChat installed, a toast appears and the click is logged as "no wechat".
        // Otherwise the auth request goes out, and its answer comes back through onReceive.
        if (!WeChatHelper.getInstance().isWechatInstalled()) {
            Toaster.showText("微信还没有安装！！！");
            type = "no wechat";
        } else {
            WeChatHelper.getInstance().sendAuthRequest();
        }

        EventTracker.trackEvent("LoginPage_Click", "type", type);
    }

    /**
     * The indices below assume the text holds two 《…》 titles. For "a《X》b《Y》", the first span
     * covers 1..4 and, searching from 4, the second covers 5..8; the +1 keeps each closing bracket
     * inside its span.
     */
    private SpannableString buildPrivacyText() {
        String text = getString(R.string.login_privacy_optimized_text);
        SpannableString spannableString = new SpannableString(text);
        int startFirstIndex = text.indexOf("《");
        int endFirstIndex = text.indexOf("》") + 1;
        int startSecondIndex = text.indexOf("《", endFirstIndex);
        int endSecondIndex = text.indexOf("》", endFirstIndex) + 1;
        // Each title gets a color span and a click span over the same range; a click opens the
        // matching page in WebLoadActivity.
        spannableString.setSpan(new ForegroundColorSpan(0xFF0000FF), startFirstIndex, endFirstIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                EventTracker.trackEvent("LoginPage_Privacy_Click");
                WebLoadActivity.start(LoginActivity.this, ConfigUrls.ConfigIds.getUserAgreementUrl(), R.string.settings_optimized_user_agreement);
            }
        }, startFirstIndex, endFirstIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF0000FF), startSecondIndex, endSecondIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                EventTracker.trackEvent("LoginPage_Privacy_Click");
                WebLoadActivity.start(LoginActivity.this, ConfigUrls.ConfigIds.getPrivacyPolicyUrl(), R.string.settings_privacy_policy);
            }
        }, startSecondIndex, endSecondIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private int getLoginCoinReward() {
        return AppConfig.getInt(0, new String[]{("Application"), ("Config"), ("Modules"), ("LoginCoinRewardShow")});
    }

    @Override
    public void onReceive(String s, DataBundle info) {
        if ("notification_we_chat_login_result".equals(s)) {
            String authSuccessCode = info.getString("bundle_login_result_code");
            // An empty or missing code counts as a failed auth and only shows the error toast.
            if (TextUtils.isEmpty(authSuccessCode)) {
                Toaster.showRes(R.string.network_error_reload_msg);
            } else {
                handleWechatCode(authSuccessCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data return here, except request 1001, which refreshes the page even
        // when no data comes back.
        if (data == null && requestCode != 1001) {
            return;
        }

        switch (requestCode) {
            case 1001:
                refreshPermissionState();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning users skip the privacy and permission pages and get the compact login layout.
        if (hasEverLoggedIn()) {
            setContentView(R.layout.activity_login);
            setupLoginPage();
            return;
        }

        // New users with consent go to the permission check; without consent, the first-login page
        // is shown and opens the agreement dialog.
        if (PrivacyConsent.isPrivacyGranted()) {
            checkPermissions();
        } else {
            showFirstLoginPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.removeObserver(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionDialog != null) {
            // Forwarded so the privacy dialog also receives these results. The page is then
            // rebuilt from the current permission state, which may switch it to the first-login
            // page.
            permissionDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        refreshPermissionState();
    }
}
