package com.oblario.coin.cn.common.http.api.requestparams;

/**
 * Login request body; login_info adds wechat_code to the anonymous login fields.
 */
public class LoginParams {
    public int login_type;
    public LoginInfoBean login_info;

    public static class LoginInfoBean {
        public String wechat_code;
        public String customer_user_id;
        public String segment_id;
    }
}
