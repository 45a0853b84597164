/*
 * Holds an invite-friends reply in two parts. newInvite holds a count of new invites with the
 * reward they carry, and inviteConfig holds the reward rules for the inviter and the invitee. Both
 * parts are private, bound to snake_case keys by @SerializedName and reached through getters, so
 * either may be null when its key is missing. InviterRewardRuleBean and InviteeRewardRuleBean have
 * identical fields and keys but are separate types, so a value of one cannot be assigned to the
 * other.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

public class InviteFriendsBean {

    @SerializedName("new_invite")
    private NewInviteBean newInvite;
    @SerializedName("invite_config")
    private InviteConfigBean inviteConfig;

    public NewInviteBean getNewInvite() {
        return newInvite;
    }

    public InviteConfigBean getInviteConfig() {
        return inviteConfig;
    }

    public void setNewInvite(NewInviteBean newInvite) {
        this.newInvite = newInvite;
    }

    public void setInviteConfig(InviteConfigBean inviteConfig) {
        this.inviteConfig = inviteConfig;
    }

    public static class NewInviteBean {

        /**
         * An int count; it reads as 0 when the key is missing.
         */
        @SerializedName("invite_num")
        private int inviteNum;
        /**
         * A String type tag paired with a double value, the same pairing used by InviteRewardBean
         * and both rule beans below.
         */
        @SerializedName("reward_type")
        private String rewardType;
        @SerializedName("reward_value")
        private double rewardValue;

        public int getInviteNum() {
            return inviteNum;
        }

        public String getRewardType() {
            return rewardType;
        }

        public double getRewardValue() {
            return rewardValue;
        }

        public void setInviteNum(int inviteNum) {
            this.inviteNum = inviteNum;
        }

        public void setRewardType(String rewardType) {
            this.rewardType = rewardType;
        }

        public void setRewardValue(double rewardValue) {
            this.rewardValue = rewardValue;
        }
    }

    /**
     * Holds one rule for each side of an invitation; either rule is null if its key is absent.
     */
    public static class InviteConfigBean {

        @SerializedName("inviter_reward_rule")
        private InviterRewardRuleBean inviterRewardRule;
        @SerializedName("invitee_reward_rule")
        private InviteeRewardRuleBean inviteeRewardRule;

        public InviterRewardRuleBean getInviterRewardRule() {
            return inviterRewardRule;
        }

        public InviteeRewardRuleBean getInviteeRewardRule() {
            return inviteeRewardRule;
        }

        public void setInviterRewardRule(InviterRewardRuleBean inviterRewardRule) {
            this.inviterRewardRule = inviterRewardRule;
        }

        public void setInviteeRewardRule(InviteeRewardRuleBean inviteeRewardRule) {
            this.inviteeRewardRule = inviteeRewardRule;
        }

        /**
         * Read from inviter_reward_rule, with the same reward_type and reward_value keys as
         * InviteeRewardRuleBean.
         */
        public static class InviterRewardRuleBean {

            @SerializedName("reward_type")
            private String rewardType;
            @SerializedName("reward_value")
            private double rewardValue;

            public String getRewardType() {
                return rewardType;
            }

            public double getRewardValue() {
                return rewardValue;
            }

            public void setRewardType(String rewardType) {
                this.rewardType = rewardType;
            }

            public void setRewardValue(double rewardValue) {
                this.rewardValue = rewardValue;
            }
        }

        /**
         * Read from invitee_reward_rule; it has the same shape as InviterRewardRuleBean but is a
         * distinct type.
         */
        public static class InviteeRewardRuleBean {

            @SerializedName("reward_type")
            private String rewardType;
            @SerializedName("reward_value")
            private double rewardValue;

            public String getRewardType() {
                return rewardType;
            }

            public double getRewardValue() {
                return rewardValue;
            }

            public void setRewardType(String rewardType) {
                this.rewardType = rewardType;
            }

            public void setRewardValue(double rewardValue) {
                this.rewardValue = rewardValue;
            }
        }
    }
}
