/*
 * Settings screen opened from the profile page. It reads the avatar URL, name and three
 * account-binding flags from its intent and forwards them to the modify-info and bind-account
 * screens. Other rows open the user agreement and privacy policy as web pages, or show dialogs for
 * unregistering and signing out. The app version is shown twice with a "V" prefix, and most clicks
 * are tracked with EventTracker.
 */
package com.oblario.coin.cn.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.config.ConfigUrls.ConfigIds;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.emailfeedback.EmailFeedbackActivity;
import com.oblario.coin.cn.login.LogoutDialog;
import com.oblario.coin.cn.login.UnregisterDialog;
import com.oblario.coin.cn.login.WebLoadActivity;
import com.tormerio.app.info.AppInfo;
import com.richflower.coin.cn.R;

public class SettingsActivity extends FlowerBaseActivity {
    private boolean isPhoneBound;
    private boolean isWeixinBound;
    private boolean isQQBound;
    private String headImageUrl;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupWindow(this);
        Intent intent = getIntent();
        // Missing extras leave the strings null and the flags false, so without ProfileActivity's
        // extras every account shows as unbound on the next screens.
        headImageUrl = intent.getStringExtra("headImageUrl");
        userName = intent.getStringExtra("userName");
        isPhoneBound = intent.getBooleanExtra("isPhoneBind", false);
        isWeixinBound = intent.getBooleanExtra("isWeixinBind", false);
        isQQBound = intent.getBooleanExtra("isQQBind", false);

        setContentView(R.layout.activity_settings);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);

        TextView versionNameTextView = findViewById(R.id.tv_version_name);
        versionNameTextView.setText("V" + AppInfo.getVersionName());
        findViewById(R.id.modify_info).setOnClickListener(this::onModifyInfoClick);
        findViewById(R.id.bind_account).setOnClickListener(this::onBindAccountClick);
        // 去掉邮箱反馈
        findViewById(R.id.email_feedback).setVisibility(View.GONE);
        findViewById(R.id.email_feedback).setOnClickListener(this::onFeedbackClick);
        findViewById(R.id.user_agreement).setOnClickListener(this::onUserAgreementClick);
        findViewById(R.id.privacy_policy).setOnClickListener(this::onPrivacyPolicyClick);
        findViewById(R.id.check_version).setOnClickListener(SettingsActivity::onCheckVersionClick);
        // The unregister_account row opens UnregisterDialog but is tracked as
        // Settings_Logout_Click, while the logout row opens LogoutDialog tracked as
        // Settings_Signout_Click.
        findViewById(R.id.unregister_account).setOnClickListener(this::onLogoutClick);
        findViewById(R.id.logout).setOnClickListener(this::onSignOutClick);

        TextView currentVersionTextView = findViewById(R.id.tv_current_version);
        currentVersionTextView.setText("V" + AppInfo.getVersionName());
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onModifyInfoClick(View v) {
        // Forwards the five values exactly as received, under the same keys ProfileActivity uses.
        Intent intent = new Intent(this, SettingsModifyInfoActivity.class);
        intent.putExtra("headImageUrl", headImageUrl);
        intent.putExtra("userName", userName);
        intent.putExtra("isPhoneBind", isPhoneBound);
        intent.putExtra("isWeixinBind", isWeixinBound);
        intent.putExtra("isQQBind", isQQBound);
        startActivity(intent);
        EventTracker.trackEvent("Settings_InfoChange_Click");
    }

    private void onBindAccountClick(View v) {
        // The bind screen receives only the three binding flags, not the avatar or name.
        Intent intent = new Intent(this, SettingsBindAccountActivity.class);
        intent.putExtra("isPhoneBind", isPhoneBound);
        intent.putExtra("isWeixinBind", isWeixinBound);
        intent.putExtra("isQQBind", isQQBound);
        startActivity(intent);
        EventTracker.trackEvent("Settings_Bind_Click");
    }

    private void onFeedbackClick(View v) {
        startActivity(new Intent(SettingsActivity.this, EmailFeedbackActivity.class));
    }

    private void onUserAgreementClick(View v) {
        // Each policy page opens in WebLoadActivity with its URL from ConfigIds and a string
        // resource as its title.
        WebLoadActivity.start(SettingsActivity.this, ConfigIds.getUserAgreementUrl(), R.string.settings_user_agreement);
        EventTracker.trackEvent("Settings_UserAgreement_Click");
    }

    private void onPrivacyPolicyClick(View v) {
        WebLoadActivity.start(SettingsActivity.this, ConfigIds.getPrivacyPolicyUrl(), R.string.settings_privacy_policy);
        EventTracker.trackEvent("Settings_PrivacyPolicy_Click");
    }

    private static void onCheckVersionClick(View v) {
    }

    private void onLogoutClick(View v) {
        new UnregisterDialog(SettingsActivity.this).show();
        EventTracker.trackEvent("Settings_Logout_Click");
    }

    private void onSignOutClick(View v) {
        new LogoutDialog(SettingsActivity.this).show();
        EventTracker.trackEvent("Settings_Signout_Click");
    }
}
