package com.oblario.coin.cn.common.http.api.requestparams;

/**
 * Anonymous login request body; unlike LoginParams, it carries no wechat_code.
 */
public class AnonymousLoginParams {
    public int login_type;
    public LoginInfoBean login_info;

    public static class LoginInfoBean {
        public String segment_id;
        public String customer_user_id;
    }
}
