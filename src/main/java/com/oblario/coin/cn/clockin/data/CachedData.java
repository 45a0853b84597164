/*
 * Holds the persisted clock-in state that ClockInManager turns into JSON and back with Gson: the
 * current streak length, the date string of the last clock-in, and the seq ids of rewards already
 * claimed. The SerializedName keys fix the JSON field names, so a Java field can be renamed
 * without breaking stored data, but changing a key cannot. Equality, hashing and toString cover
 * all three fields.
 */
package com.oblario.coin.cn.clockin.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CachedData {
    @SerializedName("clockInDays")

    private int clockInDays;
    @SerializedName("lastClockInDate")

    private String lastClockInDate;
    @SerializedName("rewardedList")

    private ArrayList<Integer> rewardedList;

    public CachedData() {
        // Mask 7 sets bits 1, 2 and 4, so every argument takes its default: an empty date, zero
        // days and a new empty list.
        this(null, 0, null, 7, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CachedData) {
                CachedData cachedData = (CachedData) other;
                return Intrinsics.areEqual((Object) this.lastClockInDate, (Object) cachedData.lastClockInDate) && this.clockInDays == cachedData.clockInDays && Intrinsics.areEqual(this.rewardedList, cachedData.rewardedList);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.lastClockInDate;
        int hashCode = ((((str != null ? str.hashCode() : 0) * 31) + this.clockInDays) * 31);
        ArrayList<Integer> list = this.rewardedList;
        return hashCode + (list != null ? list.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CachedData(lastClockInDate=" + this.lastClockInDate + ", clockInDays=" + this.clockInDays + ", rewardedList=" + this.rewardedList + ")";
    }

    public CachedData(String lastClockInDate, int clockInDays, ArrayList<Integer> rewardedList) {
        // A null date or list is rejected with an exception here, so callers wanting defaults go
        // through the mask constructor.
        Intrinsics.checkParameterIsNotNull(lastClockInDate, "lastClockInDate");
        Intrinsics.checkParameterIsNotNull(rewardedList, "rewardedList");
        this.lastClockInDate = lastClockInDate;
        this.clockInDays = clockInDays;
        this.rewardedList = rewardedList;
    }

    public final String getLastClockInDate() {
        return this.lastClockInDate;
    }

    // Uses the default value for each argument whose bit is set in defaultMask.
    public CachedData(String lastClockInDate, int clockInDays, ArrayList rewardedList, int defaultMask, DefaultConstructorMarker marker) {
        // Each bit maps to one argument: 1 the date, 2 the day count, 4 the list. For example,
        // mask 4 keeps the given date and days but substitutes a new empty list.
        this((defaultMask & 1) != 0 ? "" : lastClockInDate, (defaultMask & 2) != 0 ? 0 : clockInDays, (defaultMask & 4) != 0 ? new ArrayList() : rewardedList);
    }

    public final void setLastClockInDate(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.lastClockInDate = str;
    }

    public final int getClockInDays() {
        return this.clockInDays;
    }

    public final void setClockInDays(int i) {
        this.clockInDays = i;
    }

    /**
     * Returns the stored list itself, and ClockInManager.markRewarded appends to it directly
     * before saving.
     */
    public final ArrayList<Integer> getRewardedList() {
        return this.rewardedList;
    }
}
