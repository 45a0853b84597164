/*
 * Declares the backend endpoints as a Retrofit interface whose methods return ApiCall, the type
 * produced by the CallAdapterFactory that SignedRetrofitFactory registers. Every path starts with
 * a slash, so Retrofit resolves it against the host of the base URL and drops any path the base
 * URL carries.
 */
package com.oblario.coin.cn.common.http.api;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import com.oblario.coin.cn.common.http.core.call.ApiCall;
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

public interface ApiService {

    @HTTP(method = "POST", path = "/as/incentive/withdraw", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    ApiCall<WithdrawBean> withdraw(@Body RequestBody requestBody);

    @GET("/as/user/profile")
    ApiCall<UserData> getProfile();

    /**
     * The action name is substituted into the path and, by Retrofit's default, URL-encoded; the
     * method has no body parameter.
     */
    @POST("/as/pigat_action/{action_name}")
    ApiCall<Object> reportAction(@Path("action_name") String actionName);

    @POST("/as/pigat_task/{task_name}/reward")
    ApiCall<TaskRewardData> claimTaskReward(@Path("task_name") String taskName);

    /**
     * LoginParams is serialized by the first registered converter factory that accepts it.
     */
    @POST("/as/user/login")
    ApiCall<UserData> login(@Body LoginParams loginParams);

    @GET("/as/config/client")
    ApiCall<ConfigData> getConfig();

    /**
     * Same pattern as withdraw: a prebuilt JSON body with explicit headers.
     */
    @HTTP(method = "POST", path = "/as/invite/code", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    ApiCall<InviteRewardBean> submitInviteCode(@Body RequestBody body);

    @GET("/as/user/asset")
    ApiCall<WalletBean> getWallet();

    @GET("/as/user/currency_histories/coin")
    ApiCall<WalletHistoryBean> getWalletHistory();

    @GET("/as/incentive/status")
    ApiCall<WithdrawHistoryBean> getWithdrawHistory();

    @GET("/as/redpacket_activity/status")
    ApiCall<RedPacketPropShowBean> getRedPacketStatus();

    @GET("/as/redpacket_activity/show")
    ApiCall<RedPacketPropShowMaxBean> getRedPacketShow();

    @POST("/as/redpacket_activity/reward")
    ApiCall<RedPacketPropRewardBean> claimRedPacketReward();

    /**
     * The query string is fixed in the path itself, so every call sends tag=withdraw_page.
     */
    @GET("/as/incentive/list?tag=withdraw_page")
    ApiCall<DepositWalletBean> getDepositWallet();


}
