/*
 * Holds a list of withdrawal records, each with the same keys as WithdrawBean's single record plus
 * created_time and updated_time. The list and every record field are private, bound to snake_case
 * keys by @SerializedName, and reached through getters and setters that store and return values
 * unchanged. A record built from WithdrawBean data would need the two time fields set separately,
 * since the classes share no type.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WithdrawHistoryBean {

    /**
     * Null if the key is absent; the getter returns this same list reference, so edits through it
     * change the bean.
     */
    @SerializedName("incentive_records")
    private List<IncentiveRecordsBean> incentiveRecords;

    public List<IncentiveRecordsBean> getIncentiveRecords() {
        return incentiveRecords;
    }

    public void setIncentiveRecords(List<IncentiveRecordsBean> incentiveRecords) {
        this.incentiveRecords = incentiveRecords;
    }

    /**
     * One withdrawal record; absent strings read as null and absent numbers as 0.
     */
    public static class IncentiveRecordsBean {

        @SerializedName("seq_id")
        private int seqId;
        @SerializedName("withdraw_id")
        private String withdrawId;
        @SerializedName("user_id")
        private String userId;
        /**
         * The amount is a double, paired with the separate currencyType string.
         */
        @SerializedName("cash_num")
        private double cashNum;
        @SerializedName("currency_type")
        private String currencyType;
        /**
         * withdrawTime, createdTime and updatedTime are three independent strings; no ordering or
         * parsing between them happens here.
         */
        @SerializedName("withdraw_time")
        private String withdrawTime;
        @SerializedName("withdraw_status")
        private String withdrawStatus;
        @SerializedName("reason")
        private String reason;
        /**
         * Present only in this record type, not in WithdrawBean.IncentiveRecordBean.
         */
        @SerializedName("created_time")
        private String createdTime;
        @SerializedName("updated_time")
        private String updatedTime;

        public int getSeqId() {
            return seqId;
        }

        public String getWithdrawId() {
            return withdrawId;
        }

        public String getUserId() {
            return userId;
        }

        public double getCashNum() {
            return cashNum;
        }

        public String getCurrencyType() {
            return currencyType;
        }

        public String getWithdrawTime() {
            return withdrawTime;
        }

        public String getWithdrawStatus() {
            return withdrawStatus;
        }

        public String getReason() {
            return reason;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public String getUpdatedTime() {
            return updatedTime;
        }

        public void setSeqId(int seqId) {
            this.seqId = seqId;
        }

        public void setWithdrawId(String withdrawId) {
            this.withdrawId = withdrawId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setCashNum(double cashNum) {
            this.cashNum = cashNum;
        }

        public void setCurrencyType(String currencyType) {
            this.currencyType = currencyType;
        }

        public void setWithdrawTime(String withdrawTime) {
            this.withdrawTime = withdrawTime;
        }

        public void setWithdrawStatus(String withdrawStatus) {
            this.withdrawStatus = withdrawStatus;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public void setUpdatedTime(String updatedTime) {
            this.updatedTime = updatedTime;
        }
    }
}
