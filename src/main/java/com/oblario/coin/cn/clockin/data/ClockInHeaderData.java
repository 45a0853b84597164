/*
 * Carries what the clock-in header shows: a title, the current streak in days, today's count of
 * the configured action, the count target for that action, and the action's display name.
 * ClockInRepository builds one from config and ClockInManager. The no-argument form gives the
 * placeholder used when no config exists. Equality, hashing and toString cover all five fields.
 */
package com.oblario.coin.cn.clockin.data;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ClockInHeaderData {
    private final String title;
    private int clockInDays;
    /**
     * Today's count of the configured action, taken from ClockInManager.getActionCount when the
     * repository is built.
     */
    private int todayCount;
    /**
     * The action count that completes a day's clock-in; ClockInManager.onActionTriggered clocks in
     * when the count equals this value.
     */
    private final int target;
    private final String actionName;

    public ClockInHeaderData() {
        // Mask 31 sets bits 1 through 16, so every argument takes its default: empty strings and
        // zero counts.
        this(null, 0, 0, 0, null, 31, null);
    }

    public ClockInHeaderData(String title, int clockInDays, int todayCount, int target, String actionName) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(actionName, "actionName");
        this.title = title;
        this.clockInDays = clockInDays;
        this.todayCount = todayCount;
        this.target = target;
        this.actionName = actionName;
    }

    // Uses the default value for each argument whose bit is set in defaultMask.
    public ClockInHeaderData(String title, int clockInDays, int todayCount, int target, String actionName, int defaultMask, DefaultConstructorMarker marker) {
        // Bits map to arguments in order: 1 title, 2 clockInDays, 4 todayCount, 8 target, 16
        // actionName. For example, mask 9 defaults only the title and the target.
        this((defaultMask & 1) != 0 ? "" : title, (defaultMask & 2) != 0 ? 0 : clockInDays, (defaultMask & 4) != 0 ? 0 : todayCount, (defaultMask & 8) != 0 ? 0 : target, (defaultMask & 16) != 0 ? "" : actionName);
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getClockInDays() {
        return this.clockInDays;
    }

    public final int getTodayCount() {
        return this.todayCount;
    }

    public final int getTarget() {
        return this.target;
    }

    public final String getActionName() {
        return this.actionName;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ClockInHeaderData) {
                ClockInHeaderData clockInHeaderData = (ClockInHeaderData) other;
                return Intrinsics.areEqual((Object) this.title, (Object) clockInHeaderData.title) && this.clockInDays == clockInHeaderData.clockInDays && this.todayCount == clockInHeaderData.todayCount && this.target == clockInHeaderData.target && Intrinsics.areEqual((Object) this.actionName, (Object) clockInHeaderData.actionName);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String title = this.title;
        int actionNameHash = 0;
        // Folds the fields in declaration order with multiplier 31, counting a null string as 0.
        // It uses the same fields equals compares, so equal objects hash alike.
        int hashCode = (((((((title != null ? title.hashCode() : 0) * 31) + this.clockInDays) * 31) + this.todayCount) * 31) + this.target) * 31;
        String actionName = this.actionName;
        if (actionName != null) {
            actionNameHash = actionName.hashCode();
        }
        return hashCode + actionNameHash;
    }

    @Override
    public String toString() {
        return "ClockInHeaderData(title=" + this.title + ", clockInDays=" + this.clockInDays + ", todayCount=" + this.todayCount + ", target=" + this.target + ", actionName=" + this.actionName + ")";
    }
}
