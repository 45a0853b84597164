/*
 * Describes one reward task in the clock-in list: its position, its texts, the user's streak, the
 * streak length it requires, the seq id used to claim it, its reward label and whether it was
 * claimed. ClockInRepository creates one for each unclaimed task. ClockInViewModel.submitWithdraw
 * reads isRewarded, clockInDays and target to decide whether to send a claim for seqId. Value
 * semantics cover all eight fields.
 */
package com.oblario.coin.cn.clockin.data;

import kotlin.jvm.internal.Intrinsics;

public final class ClockInItemData {
    /**
     * Position among the listed tasks only, counting from 0 and skipping claimed ones, so it can
     * differ from the task's place in the config list.
     */
    private final int index;
    private final String title;
    private final String content;
    /**
     * The overall streak read from ClockInManager while the repository builds the list. It is the
     * same for each task, not a per-task count.
     */
    private int clockInDays;
    /**
     * The streak length submitWithdraw requires before sending a claim; clockInDays 7 against
     * target 7 passes, and 6 does not.
     */
    private final int target;

    /**
     * Identifies the task to the withdraw request and, once claimed, in CachedData's rewarded
     * list.
     */
    private final int seqId;
    private final String rewardValueText;
    private boolean isRewarded;

    public ClockInItemData(int index, String title, String content, int clockInDays, int target, int seqId, String rewardValueText, boolean isRewarded) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(content, "content");
        Intrinsics.checkParameterIsNotNull(rewardValueText, "rewardValueText");
        this.index = index;
        this.title = title;
        this.content = content;
        this.clockInDays = clockInDays;
        this.target = target;

        this.seqId = seqId;
        this.rewardValueText = rewardValueText;
        this.isRewarded = isRewarded;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getContent() {
        return this.content;
    }

    public final int getClockInDays() {
        return this.clockInDays;
    }

    public final int getTarget() {
        return this.target;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ClockInItemData) {
                ClockInItemData clockInItemData = (ClockInItemData) other;
                return this.index == clockInItemData.index && Intrinsics.areEqual((Object) this.title, (Object) clockInItemData.title) && Intrinsics.areEqual((Object) this.content, (Object) clockInItemData.content) && this.clockInDays == clockInItemData.clockInDays && this.target == clockInItemData.target && this.seqId == clockInItemData.seqId && Intrinsics.areEqual((Object) this.rewardValueText, (Object) clockInItemData.rewardValueText) && this.isRewarded == clockInItemData.isRewarded;
            }
            return false;
        }
        return true;
    }

    public final int getSeqId() {
        return this.seqId;
    }

    public final String getRewardValueText() {
        return this.rewardValueText;
    }

    public final boolean isRewarded() {
        return this.isRewarded;
    }

    @Override
    public int hashCode() {
        int indexPart = this.index * 31;
        String title = this.title;
        int rewardValueHash = 0;
        int titlePart = (indexPart + (title != null ? title.hashCode() : 0)) * 31;
        String content = this.content;
        // Continues the multiplier-31 fold through content and the three numeric fields, with null
        // strings counting as 0.
        int numbersPart = (((((((titlePart + (content != null ? content.hashCode() : 0)) * 31) + this.clockInDays) * 31) + this.target) * 31) + this.seqId) * 31;
        String rewardValueText = this.rewardValueText;
        if (rewardValueText != null) {
            rewardValueHash = rewardValueText.hashCode();
        }
        int textPart = (numbersPart + rewardValueHash) * 31;
        // The boolean contributes 1 when rewarded and 0 otherwise, keeping the hash consistent
        // with equals.
        int rewardedHash = this.isRewarded ? 1 : 0;
        return textPart + rewardedHash;
    }


    @Override
    public String toString() {
        return "ClockInItemData(index=" + this.index + ", title=" + this.title + ", content=" + this.content + ", clockInDays=" + this.clockInDays + ", target=" + this.target + ", seqId=" + this.seqId + ", rewardValueText=" + this.rewardValueText + ", isRewarded=" + this.isRewarded + ")";
    }

}
