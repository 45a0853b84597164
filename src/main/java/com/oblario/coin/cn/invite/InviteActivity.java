/*
 * Shows the user's invite code from the profile API and lets them copy it or share an invite
 * message through WeChat. onCreate logs the page view with the caller's source, wires the close
 * and share buttons, and starts the profile request. When the response arrives, the code is stored
 * in inviteCode and drawn by showInviteCode, which is also the point where the copy button becomes
 * clickable. Sharing depends on that field: until the request has succeeded, a share tap only
 * repeats the request.
 */
package com.oblario.coin.cn.invite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.common.http.api.bean.UserData;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.wechat.WeChatHelper;
import com.richflower.coin.cn.R;

import java.util.HashMap;
import java.util.Map;

public class InviteActivity extends FlowerBaseActivity {
    /**
     * Null until a profile response with a non-null user arrives; onShareClick and onCopyClick
     * read it.
     */
    private String inviteCode;

    /**
     * The from value travels as the "invite_from" extra and is reported in the InvitePage_Show
     * event.
     */
    public static void start(Activity activity, String from) {
        Intent intent = new Intent(activity, InviteActivity.class);
        intent.putExtra("invite_from", from);
        com.selvivo.util.ActivityUtils.startActivity(activity, intent);
    }

    private void onCopyClick(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("InviteCode", inviteCode));
        Toast.makeText(this, R.string.profile_invite_code_copy_succ, Toast.LENGTH_SHORT).show();
        EventTracker.trackEvent("InvitePage_Code_Copy");
    }

    /**
     * Asynchronous: the result comes back through the callback, which fills inviteCode and then
     * draws the code label.
     */
    private void loadInviteCode() {
        ApiClient.getInstance().getProfile(new ApiCallback() {
            public void handleUserData(UserData userData) {
                // A response without a user leaves inviteCode unchanged and the screen without a
                // code.
                if (userData.user != null) {
                    InviteActivity.this.inviteCode = userData.user.invite_code;
                    showInviteCode();
                }
            }

            @Override
            public void onFailure(@Nullable String message) {
                // A null failure message shows no toast, so such failures are silent to the user.
                if (message != null) {
                    Toast.makeText(InviteActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleUserData((UserData) result);
            }
        });
    }

    private void onShareClick(View view) {
        // With no code yet, the tap starts a fresh load instead of sharing; the user has to tap
        // again once the code has arrived.
        if (inviteCode == null) {
            loadInviteCode();
            return;
        }
        String text = getString(R.string.invite_message, inviteCode);
        WeChatHelper.getInstance().shareText(text);
        EventTracker.trackEvent("InvitePage_Click");
    }

    @SuppressLint("SetTextI18n")
    private void showInviteCode() {
        TextView myInvitationCode = findViewById(R.id.tv_my_invitation_code);
        TextView copy = findViewById(R.id.invite_copy);

        myInvitationCode.setText(getString(R.string.invite_my_invitation_code) + inviteCode);
        // The copy listener is attached here rather than in onCreate, so the copy button does
        // nothing before a code has loaded.
        copy.setOnClickListener(this::onCopyClick);
    }

    private void onCloseClick(View view) {
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String from = getIntent().getStringExtra("invite_from");
        ActivityUtils.setupWindow(this);

        Map<String, Object> data = new HashMap<>(1);
        data.put("from", from);
        EventTracker.trackEvent("InvitePage_Show", data);

        setContentView(R.layout.activity_invite);

        findViewById(R.id.invite_close).setOnClickListener(this::onCloseClick);

        loadInviteCode();

        // The "%s" placeholder is replaced with HTML markup that renders the number 10 in a
        // highlight color, and Html.fromHtml turns that markup into styled text.
        String mostTimesText = getString(R.string.invite_most_times).replace("%s", "<font color='#e42f0c'>10</font>");
        TextView tvInviteMostTimes = findViewById(R.id.tv_invite_most_times);
        tvInviteMostTimes.setText(Html.fromHtml(mostTimesText));

        findViewById(R.id.invite_by_wechat).setOnClickListener(this::onShareClick);
    }
}
