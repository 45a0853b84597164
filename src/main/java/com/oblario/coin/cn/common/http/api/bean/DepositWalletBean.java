/*
 * Holds a deposit-wallet reply: a list of incentive entries and a list of withdraw record strings,
 * read through getters and replaced through setters. The fields are private and bound to
 * snake_case JSON keys by @SerializedName. Java names can change freely, but the annotation
 * strings must stay the same. Each incentive carries its own requirement list, whose values are
 * typed Object and so take whatever JSON type arrives.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepositWalletBean {

    /**
     * Null when the key is absent. The getter returns this same list, so changes made through it
     * affect the bean.
     */
    @SerializedName("incentives")
    private List<IncentivesBean> incentives;
    @SerializedName("withdraw_records")
    private List<String> withdrawRecords;


    public List<IncentivesBean> getIncentives() {
        return incentives;
    }

    public List<String> getWithdrawRecords() {
        return withdrawRecords;
    }

    /**
     * One incentive offer. limitCount and currentCount are separate counters, and this class never
     * compares them.
     */
    public static class IncentivesBean {

        @SerializedName("seq_id")
        private int seqId;
        @SerializedName("display_name")
        private String displayName;
        @SerializedName("name")
        private String name;
        @SerializedName("description")
        private String description;
        /**
         * The amount is a double, and its currency is given only by the separate currencyType
         * string.
         */
        @SerializedName("cash_num")
        private double cashNum;
        @SerializedName("currency_type")
        private String currencyType;
        @SerializedName("limit_count")
        private int limitCount;
        @SerializedName("current_count")
        private int currentCount;
        /**
         * A raw string; its allowed values are not checked here.
         */
        @SerializedName("status")
        private String status;
        @SerializedName("requirements")
        private List<RequirementsBean> requirements;

        public int getSeqId() {
            return seqId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public double getCashNum() {
            return cashNum;
        }

        public String getCurrencyType() {
            return currencyType;
        }

        public int getLimitCount() {
            return limitCount;
        }

        public int getCurrentCount() {
            return currentCount;
        }

        public String getStatus() {
            return status;
        }

        public List<RequirementsBean> getRequirements() {
            return requirements;
        }

        public void setSeqId(int seqId) {
            this.seqId = seqId;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCashNum(double cashNum) {
            this.cashNum = cashNum;
        }

        public void setCurrencyType(String currencyType) {
            this.currencyType = currencyType;
        }

        public void setLimitCount(int limitCount) {
            this.limitCount = limitCount;
        }

        public void setCurrentCount(int currentCount) {
            this.currentCount = currentCount;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setRequirements(List<RequirementsBean> requirements) {
            this.requirements = requirements;
        }


        public static class RequirementsBean {

            @SerializedName("name")
            private String name;
            /**
             * Gson fills an Object field with what its object adapter yields for the JSON value: a
             * number becomes Double by default and a string stays String. Readers must therefore
             * check the runtime type before casting.
             */
            @SerializedName("require_value")
            private Object requireValue;
            @SerializedName("current_value")
            private Object currentValue;

            public String getName() {
                return name;
            }

            public Object getRequireValue() {
                return requireValue;
            }

            public Object getCurrentValue() {
                return currentValue;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * Boxes the int as Integer, while a parsed number arrives as Double, so compare values
             * numerically rather than with equals; for example, Integer 3 does not equal Double
             * 3.0.
             */
            public void setRequireValue(int requireValue) {
                this.requireValue = requireValue;
            }

            /**
             * Boxes to Integer in the same way as setRequireValue.
             */
            public void setCurrentValue(int currentValue) {
                this.currentValue = currentValue;
            }
        }
    }


    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getIncentives.
     */
    public void setIncentives(List<IncentivesBean> incentives) {
        this.incentives = incentives;
    }


    public void setWithdrawRecords(List<String> withdrawRecords) {
        this.withdrawRecords = withdrawRecords;
    }
}
