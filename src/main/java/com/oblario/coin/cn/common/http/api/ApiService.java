package com.oblario.coin.cn.common.http.api;

import c.a.f;
import c.a.h;
import c.a.k;
import c.a.o;
import c.a.s;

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

    @h(a = "POST", b = "/as/incentive/withdraw", c = true)
    @k(a = {"Content-Type: application/json", "Accept: application/json"})
    ApiCall<WithdrawBean> withdraw(@c.a.a_2 RequestBody requestBody);

    @f(a = "/as/user/profile")
    ApiCall<UserData> getProfile();

    @o(a = "/as/pigat_action/{action_name}")
    ApiCall<Object> reportAction(@s(a = "action_name") String actionName);

    @o(a = "/as/pigat_task/{task_name}/reward")
    ApiCall<TaskRewardData> claimTaskReward(@s(a = "task_name") String taskName);

    @o(a = "/as/user/login")
    ApiCall<UserData> login(@c.a.a_2 LoginParams loginParams);

    @f(a = "/as/config/client")
    ApiCall<ConfigData> getConfig();

    @h(a = "POST", b = "/as/invite/code", c = true)
    @k(a = {"Content-Type: application/json", "Accept: application/json"})
    ApiCall<InviteRewardBean> submitInviteCode(@c.a.a_2 RequestBody body);

    @f(a = "/as/user/asset")
    ApiCall<WalletBean> getWallet();

    @f(a = "/as/user/currency_histories/coin")
    ApiCall<WalletHistoryBean> getWalletHistory();

    @f(a = "/as/incentive/status")
    ApiCall<WithdrawHistoryBean> getWithdrawHistory();

    @f(a = "/as/redpacket_activity/status")
    ApiCall<RedPacketPropShowBean> getRedPacketStatus();

    @f(a = "/as/redpacket_activity/show")
    ApiCall<RedPacketPropShowMaxBean> getRedPacketShow();

    @o(a = "/as/redpacket_activity/reward")
    ApiCall<RedPacketPropRewardBean> claimRedPacketReward();

    @f(a = "/as/incentive/list?tag=withdraw_page")
    ApiCall<DepositWalletBean> getDepositWallet();


}
