/*
 * Holds a wallet history reply as a list of entries. Each entry pairs an int change with the
 * resulting after_count, plus type and name strings and three time-related strings kept unparsed.
 * Fields are private, bound to snake_case keys by @SerializedName and exposed through plain
 * getters and setters with no checks.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WalletHistoryBean {

    /**
     * Null if the key is absent; the getter returns this same list reference.
     */
    @SerializedName("histories")
    private List<HistoriesBean> histories;

    public List<HistoriesBean> getHistories() {
        return histories;
    }

    public void setHistories(List<HistoriesBean> histories) {
        this.histories = histories;
    }

    public static class HistoriesBean {

        @SerializedName("app_id")
        private String appId;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("type")
        private String type;
        /**
         * An int, so fractional amounts cannot be held. With a change of 5 and an after_count of
         * 20, the prior count would be 15, though this class never checks that relation.
         */
        @SerializedName("change")
        private int change;
        /**
         * since and since_display are both raw strings; nothing is parsed or formatted here, so
         * any date logic lives with callers.
         */
        @SerializedName("since")
        private String since;
        @SerializedName("since_display")
        private String sinceDisplay;
        @SerializedName("name")
        private String name;
        @SerializedName("after_count")
        private int afterCount;
        /**
         * Also a raw string, kept apart from since, with no ordering between the two enforced
         * here.
         */
        @SerializedName("create_time")
        private String createTime;

        public String getAppId() {
            return appId;
        }

        public String getUserId() {
            return userId;
        }

        public String getType() {
            return type;
        }

        public int getChange() {
            return change;
        }

        public String getSince() {
            return since;
        }

        public String getSinceDisplay() {
            return sinceDisplay;
        }

        public String getName() {
            return name;
        }

        public int getAfterCount() {
            return afterCount;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setChange(int change) {
            this.change = change;
        }

        public void setSince(String since) {
            this.since = since;
        }

        public void setSinceDisplay(String sinceDisplay) {
            this.sinceDisplay = sinceDisplay;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAfterCount(int afterCount) {
            this.afterCount = afterCount;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
