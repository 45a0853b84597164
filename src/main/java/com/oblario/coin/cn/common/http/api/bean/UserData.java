/*
 * Holds a user reply: a token, a UserBean with account fields and a CurrenciesBean with two double
 * balances.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

public class UserData {

    /**
     * A user_token also exists inside UserBean; this class does not keep the two in step.
     */
    public String user_token;
    public UserBean user;
    public CurrenciesBean currencies;

    public static class UserBean {

        @SerializedName("UserID")
        public String userID;
        public String user_name;
        public String invite_code;
        public String app_id;
        public String user_token;
        public String wx_id;
        public String qq_id;
        public String phone_id;
        public String customer_user_id;
        public String head_image_url;
        public String platform;
        public int status;
        public int is_invited;
        public int invite_status;
        public int reward_status;
        public String segment_id;
        @SerializedName("Created")
        public String created;
        @SerializedName("Updated")
        public String updated;
    }

    public static class CurrenciesBean {

        public double redpacket;
        public double coin;
    }
}
