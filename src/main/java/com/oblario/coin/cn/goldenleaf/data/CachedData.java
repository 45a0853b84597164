/*
 * Holds the golden-leaf progress that is saved between launches as JSON: the day it belongs to, a
 * rewarded flag, the collected count, and the task indexes that are already rewarded or available
 * but not yet rewarded. The JSON keys come from the SerializedName annotations, so renaming a key
 * stops existing stored data from being read back. Callers build it through the masked
 * constructor, where each set bit replaces one argument with its default. After construction the
 * count can be set and the two lists filled in place, while the date stays fixed.
 */
package com.oblario.coin.cn.goldenleaf.data;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.oblario.coin.cn.common.utils.ServerTimeUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

final class CachedData {

    @SerializedName("date")
    private final long date;

    @SerializedName("isRewarded")
    private boolean isRewarded;

    @SerializedName("currentCount")
    private int currentCount;

    @SerializedName("rewardedList")
    private final ArrayList<Integer> rewardedList;

    @SerializedName("notRewardedList")
    private final ArrayList<Integer> notRewardedList;

    /**
     * Uses every default, because mask 31 sets all five bits: the current server time, not
     * rewarded, count 0 and two new empty lists. Gson, which reads this class elsewhere, can build
     * it through this no-argument constructor, so keys missing from stored JSON keep these
     * defaults.
     */
    public CachedData() {
        this(0, false, 0, null, null, 31, null);
    }

    /**
     * Rejects null lists, so callers that want empty lists go through the masked constructor
     * instead of passing null.
     */
    public CachedData(long date, boolean isRewarded, int currentCount,
            ArrayList<Integer> rewardedList, ArrayList<Integer> notRewardedList) {
        Intrinsics.checkNotNullParameter(rewardedList, "rewardedList");
        Intrinsics.checkNotNullParameter(notRewardedList, "notRewardedList");
        this.date = date;
        this.isRewarded = isRewarded;
        this.currentCount = currentCount;
        this.rewardedList = rewardedList;
        this.notRewardedList = notRewardedList;
    }

    /**
     * Bit 1 replaces the date with the current server time, bit 2 the flag with false, bit 4 the
     * count with 0, and bits 8 and 16 each list with a new empty one; unset bits keep the passed
     * value. For example, mask 27 (1+2+8+16) keeps only the passed count, which is how a new day
     * starts while the collected leaves carry over.
     */
    public CachedData(long date, boolean isRewarded, int currentCount, ArrayList rewardedList,
            ArrayList notRewardedList, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? ServerTimeUtils.currentServerTime() : date, (mask & 2) != 0 ? false : isRewarded,
                (mask & 4) != 0 ? 0 : currentCount, (mask & 8) != 0 ? new ArrayList() : rewardedList,
                (mask & 16) != 0 ? new ArrayList() : notRewardedList);
    }

    public final long getDate() {
        return this.date;
    }

    public final int getCurrentCount() {
        return this.currentCount;
    }

    public final void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public final ArrayList<Integer> getRewardedList() {
        return this.rewardedList;
    }

    public final ArrayList<Integer> getNotRewardedList() {
        return this.notRewardedList;
    }

    /**
     * Equal when all five fields match; the lists are compared by content and order, so the same
     * indexes in a different order make the objects unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CachedData) {
                CachedData cachedData = (CachedData) obj;
                if (this.date == cachedData.date) {
                    if (this.isRewarded == cachedData.isRewarded) {
                        if (this.currentCount == cachedData.currentCount
                                && Intrinsics.areEqual(this.rewardedList, cachedData.rewardedList)
                                && Intrinsics.areEqual(this.notRewardedList, cachedData.notRewardedList)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the long date into an int by xoring its high and low halves, then mixes in each
        // field with the usual multiply-by-31 step, in the same field order that equals uses.
        long j = this.date;
        int i = (((int) (j ^ (j >>> 32))) * 31) + (this.isRewarded ? 1 : 0);

        i = (i * 31) + this.currentCount;
        ArrayList<Integer> arrayList = this.rewardedList;
        int result = (((i * 31) + (arrayList != null ? arrayList.hashCode() : 0)) * 31);
        ArrayList<Integer> arrayList2 = this.notRewardedList;
        return result + (arrayList2 != null ? arrayList2.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CachedData(date=" + this.date + ", isRewarded=" + this.isRewarded + ", currentCount="
                + this.currentCount + ", rewardedList=" + this.rewardedList + ", notRewardedList="
                + this.notRewardedList + ")";
    }
}
