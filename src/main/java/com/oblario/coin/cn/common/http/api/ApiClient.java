/*
 * Wraps the backend calls behind one process-wide instance. Each public method builds its
 * arguments, asks the shared Retrofit for an ApiService proxy and enqueues the resulting ApiCall,
 * so results arrive asynchronously through the caller's callback; reportAction takes none. The
 * Retrofit comes from SignedRetrofitFactory, so these requests pass through its signing
 * interceptor and converters. Calls that send a JSONObject first turn it into an encrypted body
 * through RequestBodies.createJsonBody. When that body cannot be built, they return without
 * enqueuing and without calling back.
 */
package com.oblario.coin.cn.common.http.api;

import android.text.TextUtils;

import retrofit2.Retrofit;

import com.oblario.coin.cn.common.http.core.call.ApiCall;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;
import com.oblario.coin.cn.common.http.core.util.RequestBodies;
import com.oblario.coin.cn.common.http.core.util.SignedRetrofitFactory;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.http.api.bean.DepositWalletBean;
import com.oblario.coin.cn.common.http.api.bean.InviteRewardBean;
import com.oblario.coin.cn.common.http.api.bean.RedPacketPropRewardBean;
import com.oblario.coin.cn.common.http.api.bean.RedPacketPropShowBean;
import com.oblario.coin.cn.common.http.api.bean.RedPacketPropShowMaxBean;
import com.oblario.coin.cn.common.http.api.bean.TaskRewardData;
import com.oblario.coin.cn.common.http.api.bean.UserData;
import com.oblario.coin.cn.common.http.api.bean.WalletBean;
import com.oblario.coin.cn.common.http.api.bean.WalletHistoryBean;
import com.oblario.coin.cn.common.http.api.bean.WithdrawBean;
import com.oblario.coin.cn.common.http.api.bean.WithdrawHistoryBean;
import com.oblario.coin.cn.common.http.api.requestparams.LoginParams;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, when the JVM initialises
     * this nested class, which also makes creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return ApiClient.SingletonHolder.INSTANCE;
    }

    /**
     * Built once in the constructor and shared by every call; retrofit.create is still called per
     * request, producing a fresh service proxy each time.
     */
    private final Retrofit retrofit;

    private ApiClient() {
        retrofit = SignedRetrofitFactory.createRetrofit();
    }

    /**
     * Sends the given JSON to the withdraw endpoint, with the callback type fixed to WithdrawBean.
     * Both early returns skip enqueue, so the callback is never invoked when the string is empty
     * or encryption yields nothing.
     */
    private void postJsonBody(JSONObject json, ApiCallback<WithdrawBean> callback) {
        String params = json.toString();
        if (TextUtils.isEmpty(params)) {
            return;
        }

        RequestBody body = RequestBodies.createJsonBody(params);
        if (body == null) {
            return;
        }

        ApiCall<WithdrawBean> call = retrofit
                .create(ApiService.class)
                .withdraw(body);
        call.enqueue(callback);
    }

    /**
     * Posts an object such as {"seq_id":7}; if put throws, the trace is printed and the object is
     * still passed on as it stands.
     */
    public void fetchWithdrawBySeq(int seq_id, ApiCallback<WithdrawBean> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("seq_id", seq_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJsonBody(json, callback);
    }

    public void getProfile(ApiCallback<UserData> callback) {
        ApiCall<UserData> call = retrofit.create(ApiService.class)
                .getProfile();
        call.enqueue(callback);
    }

    /**
     * Passes null as the callback, so whatever the server returns never reaches the caller.
     */
    public void reportAction(String action) {
        ApiCall<Object> call = retrofit.create(ApiService.class)
                .reportAction(action);
        call.enqueue(null);
    }

    public void claimTaskReward(String taskReward, ApiCallback<TaskRewardData> callback) {
        ApiCall<TaskRewardData> call = retrofit.create(ApiService.class)
                .claimTaskReward(taskReward);
        call.enqueue(callback);
    }

    public void login(String wechatCode, String customerUserId, ApiCallback<UserData> callback) {
        LoginParams loginParams = new LoginParams();
        loginParams.login_type = 1;
        LoginParams.LoginInfoBean infoBean = new LoginParams.LoginInfoBean();
        infoBean.wechat_code = wechatCode;
        infoBean.customer_user_id = customerUserId;
        infoBean.segment_id = "";
        loginParams.login_info = infoBean;
        ApiCall<UserData> call = retrofit.create(ApiService.class)
                .login(loginParams);
        call.enqueue(callback);
    }

    public void getConfig(ApiCallback<ConfigData> callback) {
        ApiCall<ConfigData> call = retrofit.create(ApiService.class)
                .getConfig();
        call.enqueue(callback);
    }

    /**
     * Same steps as postJsonBody, but sends {"inviter_code": inviteCode} to the invite endpoint
     * with its own callback type.
     */
    public void submitInviteCode(String inviteCode, ApiCallback<InviteRewardBean> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("inviter_code", inviteCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = json.toString();
        if (TextUtils.isEmpty(params)) {
            return;
        }

        RequestBody body = RequestBodies.createJsonBody(params);
        if (body == null) {
            return;
        }

        ApiCall<InviteRewardBean> call = retrofit.create(ApiService.class)
                .submitInviteCode(body);
        call.enqueue(callback);
    }

    /**
     * The remaining getters take no arguments and differ only in the ApiService method and the
     * result type.
     */
    public void getWallet(ApiCallback<WalletBean> callback) {
        ApiCall<WalletBean> call = retrofit.create(ApiService.class).getWallet();
        call.enqueue(callback);
    }

    public void getWalletHistory(ApiCallback<WalletHistoryBean> callback) {
        ApiCall<WalletHistoryBean> call = retrofit.create(ApiService.class).getWalletHistory();
        call.enqueue(callback);
    }

    public void getWithdrawHistory(ApiCallback<WithdrawHistoryBean> callback) {
        ApiCall<WithdrawHistoryBean> call = retrofit.create(ApiService.class).getWithdrawHistory();
        call.enqueue(callback);
    }

    public void getRedPacketStatus(ApiCallback<RedPacketPropShowBean> callback) {
        ApiCall<RedPacketPropShowBean> call = retrofit.create(ApiService.class).getRedPacketStatus();
        call.enqueue(callback);
    }

    public void getRedPacketShow(ApiCallback<RedPacketPropShowMaxBean> callback) {
        ApiCall<RedPacketPropShowMaxBean> call = retrofit.create(ApiService.class).getRedPacketShow();
        call.enqueue(callback);
    }

    public void claimRedPacketReward(ApiCallback<RedPacketPropRewardBean> callback) {
        ApiCall<RedPacketPropRewardBean> call = retrofit.create(ApiService.class).claimRedPacketReward();
        call.enqueue(callback);
    }

    public void getDepositWallet(ApiCallback<DepositWalletBean> callback) {
        ApiCall<DepositWalletBean> call = retrofit.create(ApiService.class).getDepositWallet();
        call.enqueue(callback);
    }
}
