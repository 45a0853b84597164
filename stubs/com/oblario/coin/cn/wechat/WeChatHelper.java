package com.oblario.coin.cn.wechat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the app's WeChat sign-in and share service (the WeChat SDK can't be had here).
 * WeChat counts as installed; an auth request is answered, as WeChat's callback would, by the
 * notification "notification_we_chat_login_result" carrying an auth code for this device's
 * WeChat user (made once and kept), which the app's server takes as the login. Shared texts are
 * kept in memory.
 */
public final class WeChatHelper {

    private static final WeChatHelper INSTANCE = new WeChatHelper();

    private final List<String> sharedTexts = new ArrayList<>();

    private WeChatHelper() {
    }

    public static WeChatHelper getInstance() {
        return INSTANCE;
    }

    public boolean isWechatInstalled() {
        return true;
    }

    public void sendAuthRequest() {
        final DataBundle result = new DataBundle();
        result.putString("bundle_login_result_code", authCode());
        new Handler(Looper.getMainLooper()).post(() -> NotificationCenter.post("notification_we_chat_login_result", result));
    }

    public synchronized void shareText(String text) {
        sharedTexts.add(text);
    }

    private static String authCode() {
        SharedPreferences prefs = HSApplication.getContext().getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
        String code = prefs.getString("auth_code", null);
        if (code == null) {
            code = "wx_" + UUID.randomUUID();
            prefs.edit().putString("auth_code", code).apply();
        }
        return code;
    }
}
