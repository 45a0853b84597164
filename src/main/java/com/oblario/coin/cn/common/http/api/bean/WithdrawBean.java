/*
 * Holds the reply to one withdrawal as a single incentive record. The record carries a sequence
 * id, withdraw id, user id, cash amount and currency, time, status and reason. The record is
 * private, bound to incentive_record by @SerializedName, and null if that key is absent. Its
 * fields match the first eight of WithdrawHistoryBean.IncentiveRecordsBean key for key, but the
 * two are separate classes with no shared type.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

public class WithdrawBean {

    @SerializedName("incentive_record")
    private IncentiveRecordBean incentiveRecord;

    public IncentiveRecordBean getIncentiveRecord() {
        return incentiveRecord;
    }

    public void setIncentiveRecord(IncentiveRecordBean incentiveRecord) {
        this.incentiveRecord = incentiveRecord;
    }

    /**
     * All eight fields are private with plain getters and setters; absent strings stay null and
     * absent numbers stay 0.
     */
    public static class IncentiveRecordBean {

        @SerializedName("seq_id")
        private int seqId;
        @SerializedName("withdraw_id")
        private String withdrawId;
        @SerializedName("user_id")
        private String userId;
        /**
         * The amount is a double, and only currencyType says which currency it is in.
         */
        @SerializedName("cash_num")
        private double cashNum;
        @SerializedName("currency_type")
        private String currencyType;
        @SerializedName("withdraw_time")
        private String withdrawTime;
        /**
         * Status and reason are raw strings; their allowed values are not checked here, and reason
         * may be null.
         */
        @SerializedName("withdraw_status")
        private String withdrawStatus;
        @SerializedName("reason")
        private String reason;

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
    }
}
