/*
 * Builder-style predicate that decides whether an app passes, used for example to query app info
 * through AppInfoProvider. Chained calls set flag bits, add exact package names, add regular
 * expressions, or add custom rules; none of them ever remove anything. apply() runs a fixed
 * sequence: it checks the must-exclude list, then every include condition, then every exclude
 * condition, and the first match decides the result; an app matching nothing passes. The filter is
 * Parcelable, and writeToParcel and the Parcel constructor must keep the same field order. Custom
 * rules are written through writeList, so they are restricted to non-local, non-anonymous classes.
 */
package com.tormerio.device.common;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.app.framework.HSApplication;
import net.vallara.common.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/** 用于过滤应用相关信息，过滤器使用方法如：
 * {@code new HSAppFilter().excludeSystem().excludeLauncher()}
 * <p>
 * 过滤过程为，除非设置了 ignoreMustExcludeList，否则必须排除列表中的 app 总是被排除，然后依次判断：
 * <ol>
 * <li>include 条件：过滤器标准(IncludeNonLaunchable, IncludeSystem 等等)、包名列表、正则表达式、自定义规则，
 * 满足任一条则包含该 app</li>
 * <li>exclude 条件：过滤器标准(ExcludeNonLaunchable, ExcludeSystem 等等)、包名列表、正则表达式、自定义规则，
 * 满足任一条则排除该 app</li>
 * </ol>
 * 只要满足上面的任一一条，判断结束，后面的规则不需要判断；都不满足时包含该 app
 *
 */
public class HSAppFilter implements Parcelable {

    /**
     * Exact package-name matches. Being sets, duplicate names added through several calls collapse
     * into one.
     */
    private final Set<String> includeSet = new HashSet<>();
    private final Set<String> excludeSet = new HashSet<>();

    /**
     * Each pattern is compiled on every apply call and must match the whole package name. For
     * example, "com\\.foo\\..*" matches "com.foo.bar", but "foo" does not match "com.foo".
     */
    private final List<String> includeRegularRuleList = new ArrayList<>();
    private final List<String> excludeRegularRuleList = new ArrayList<>();

    /**
     * Rules run in the order they were added, and the first one returning true decides.
     */
    private final List<CustomFilterRule> includeCustomFilterRuleList = new ArrayList<>();
    private final List<CustomFilterRule> excludeCustomFilterRuleList = new ArrayList<>();

    /**
     * 默认必须排除的 package 列表，包括当前应用自身
     **/
    public static final List<String> MUST_EXCLUDE_LIST = new ArrayList<>(Arrays.asList(
            HSApplication.getContext().getPackageName(),
            "android",
            "system",
            "com.android.smspush",
            "com.android.phone",
            "com.google.android.gms",
            "com.google.android.gsf"));

    /**
     * With no bits set, apply reaches only the package sets, regex lists and custom rules before
     * defaulting to true.
     */
    private static final int FLAG_DEFAULT = 0;

    /**
     * Each category uses two adjacent bits, the lower for include and the higher for exclude. The
     * categories fill bits 0 through 13.
     */
    private static final int FLAG_INCLUDE_NON_LAUNCHABLE = 0b0001;
    private static final int FLAG_EXCLUDE_NON_LAUNCHABLE = 0b0010;

    private static final int FLAG_INCLUDE_SYSTEM = 0b0100;
    private static final int FLAG_EXCLUDE_SYSTEM = 0b1000;

    private static final int FLAG_INCLUDE_LAUNCHER = 0b00010000;
    private static final int FLAG_EXCLUDE_LAUNCHER = 0b00100000;

    private static final int FLAG_INCLUDE_INPUT_METHOD = 0b01000000;
    private static final int FLAG_EXCLUDE_INPUT_METHOD = 0b10000000;

    private static final int FLAG_INCLUDE_ALARM = 0b0001_0000_0000;
    private static final int FLAG_EXCLUDE_ALARM = 0b0010_0000_0000;

    private static final int FLAG_INCLUDE_MUSIC_PLAYER = 0b0100_0000_0000;
    private static final int FLAG_EXCLUDE_MUSIC_PLAYER = 0b1000_0000_0000;

    private static final int FLAG_INCLUDE_RECENT_USED = 0b0001_0000_0000_0000;
    private static final int FLAG_EXCLUDE_RECENT_USED = 0b0010_0000_0000_0000;

    /**
     * The all and ignore bits are bits 28, 29 and 30, well above the category bits, so OR-ing any
     * mix never collides.
     */
    private static final int FLAG_INCLUDE_ALL =      0b0001_0000_0000_0000_0000_0000_0000_0000;
    private static final int FLAG_EXCLUDE_ALL =      0b0010_0000_0000_0000_0000_0000_0000_0000;
    private static final int FLAG_IGNORE_MUST_EXCLUDE_LIST =      0b0100_0000_0000_0000_0000_0000_0000_0000;


    /**
     * Only ever grows through |=. Setting both include and exclude for one category is allowed,
     * and include wins because it is checked first.
     */
    private int flags = FLAG_DEFAULT;

    /**
     * 将一个 list 中的 packageName 加入到 include 集合中
     */
    public HSAppFilter includeList(Collection<String> packageNames) {
        // A null collection is ignored and the chain continues.
        if (packageNames != null) {
            includeSet.addAll(packageNames);
        }
        return this;
    }

    /**
     * 使用正则表达式设置符合正则表达式的 packageName 为 include
     */
    public HSAppFilter includeRegularExpression(String regex) {
        // The pattern is not checked here. An invalid one makes Pattern.compile throw
        // PatternSyntaxException later, when apply reaches it.
        includeRegularRuleList.add(regex);
        return this;
    }

    /**
     * 设置符合自定义规则的app为include
     */
    public HSAppFilter includeRule(CustomFilterRule customFilterRule) {
        // Local and anonymous rule classes are refused. With Logger enabled the call throws
        // IllegalArgumentException; otherwise the rule is dropped and the filter is returned
        // unchanged.
        if (customFilterRule.getClass().isLocalClass() || customFilterRule.getClass().isAnonymousClass()) {
            if (Logger.isEnabled()) {
                throw new IllegalArgumentException("HSAppfilter customFilterRule can not be a local or anonymous class, using static class instead");
            }
            return this;
        }
        includeCustomFilterRuleList.add(customFilterRule);
        return this;
    }

    /**
     * 将所有 sys application 加入到 include 集合中
     */
    public HSAppFilter includeSystem() {
        // Include bits act before any exclusion. With includeSystem().excludeAll(), a system app
        // still passes.
        flags |= FLAG_INCLUDE_SYSTEM;
        return this;
    }

    /**
     * 将所有 non-launchable application 加入到 include 集合中
     */
    public HSAppFilter includeNonLaunchable() {
        flags |= FLAG_INCLUDE_NON_LAUNCHABLE;
        return this;
    }

    /**
     * 将所有 launcher 加入到 include 集合中
     */
    public HSAppFilter includeLauncher() {
        flags |= FLAG_INCLUDE_LAUNCHER;
        return this;
    }

    /**
     * 将所有输入法应用加入到 include 集合中
     */
    public HSAppFilter includeInputMethod() {
        flags |= FLAG_INCLUDE_INPUT_METHOD;
        return this;
    }

    public HSAppFilter includeAlarm() {
        flags |= FLAG_INCLUDE_ALARM;
        return this;
    }

    public HSAppFilter includeMusicPlayer() {
        flags |= FLAG_INCLUDE_MUSIC_PLAYER;
        return this;
    }

    public HSAppFilter includeRecentUsed() {
        flags |= FLAG_INCLUDE_RECENT_USED;
        return this;
    }

    /**
     * 将一个 list 中的 packageName 加入到 exclude 集合中
     */
    public HSAppFilter excludeList(Collection<String> packageNames) {
        if (packageNames != null) {
            excludeSet.addAll(packageNames);
        }
        return this;
    }

    /**
     * 使用正则表达式设置符合正则表达式的 packageName 为 exclude
     */
    public HSAppFilter excludeRegularExpression(String regex) {
        excludeRegularRuleList.add(regex);
        return this;
    }

    /**
     * 设置符合自定义规则的app为exclude
     */
    public HSAppFilter excludeRule(CustomFilterRule customFilterRule) {
        if (customFilterRule.getClass().isLocalClass() || customFilterRule.getClass().isAnonymousClass()) {
            if (Logger.isEnabled()) {
                throw new IllegalArgumentException("HSAppfilter customFilterRule can not be a local or anonymous class, using static class instead");
            }
            return this;
        }
        excludeCustomFilterRuleList.add(customFilterRule);
        return this;
    }

    /**
     * 将所有应用设置为 exclude
     */
    public HSAppFilter excludeAll() {
        // Applies only to apps that no include condition matched, which makes it a whitelist base.
        // For example, excludeAll().includeList(["a.b"]) passes only a.b.
        flags |= FLAG_EXCLUDE_ALL;
        return this;
    }

    /**
     * 将所有 sys application 加入到 exclude 集合中
     */
    public HSAppFilter excludeSystem() {
        flags |= FLAG_EXCLUDE_SYSTEM;
        return this;
    }

    /**
     * 将所有 non-launchable application 加入到 exclude 集合中
     */
    public HSAppFilter excludeNonLaunchable() {
        flags |= FLAG_EXCLUDE_NON_LAUNCHABLE;
        return this;
    }

    /**
     * 将所有 launcher 加入到 exclude 集合中
     */
    public HSAppFilter excludeLauncher() {
        flags |= FLAG_EXCLUDE_LAUNCHER;
        return this;
    }

    /**
     * 将所有输入法应用到 exclude 集合中
     */
    public HSAppFilter excludeInputMethod() {
        flags |= FLAG_EXCLUDE_INPUT_METHOD;
        return this;
    }

    public HSAppFilter excludeAlarm() {
        flags |= FLAG_EXCLUDE_ALARM;
        return this;
    }

    public HSAppFilter excludeMusicPlayer() {
        flags |= FLAG_EXCLUDE_MUSIC_PLAYER;
        return this;
    }

    public HSAppFilter excludeRecentUsed() {
        flags |= FLAG_EXCLUDE_RECENT_USED;
        return this;
    }

    /**
     * 将当前 active 的 admins 加入到 exclude 集合中
     */
    public HSAppFilter excludeActiveAdmins() {
        // Takes a snapshot of the admins active at call time. An admin activated afterwards is not
        // excluded unless this method is called again.
        DevicePolicyManager policyManager = (DevicePolicyManager) HSApplication.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A missing service or a null admin list leaves the filter unchanged.
        if (policyManager == null || policyManager.getActiveAdmins() == null) {
            return this;
        }
        for (ComponentName componentName : policyManager.getActiveAdmins()) {
            excludeSet.add(componentName.getPackageName());
        }
        return this;
    }

    /**
     * 忽略默认必须排除的 package 列表
     */
    public HSAppFilter ignoreMustExcludeList() {
        // Only this flag lets apply pass packages from MUST_EXCLUDE_LIST.
        flags |= FLAG_IGNORE_MUST_EXCLUDE_LIST;
        return this;
    }

    /**
     * 判断应用是否支持过滤器
     */
    public boolean apply(FilterableApp filterableApp) {
        if (filterableApp == null) {
            return false;
        }
        // Runs before includeAll, so includeAll still rejects "android" unless
        // ignoreMustExcludeList was called.
        if ((flags & FLAG_IGNORE_MUST_EXCLUDE_LIST) == 0 && MUST_EXCLUDE_LIST.contains(filterableApp.getPackageName())) {
            return false;
        }
        // all in
        if ((flags & FLAG_INCLUDE_ALL) != 0) {
            return true;
        }
        //if non-launchable flag is set, check
        if ((flags & FLAG_INCLUDE_NON_LAUNCHABLE) != 0 && !filterableApp.isLaunchable()) {
            return true;
        }

        if ((flags & FLAG_INCLUDE_SYSTEM) != 0 && filterableApp.isSysApp()) {
            return true;
        }

        // if Launcher flag is set,
        if ((flags & FLAG_INCLUDE_LAUNCHER) != 0 && filterableApp.isLauncherApp()) {
            return true;
        }

        // if InputMethod flag is set
        if ((flags & FLAG_INCLUDE_INPUT_METHOD) != 0 && filterableApp.isInputApp()) {
            return true;
        }

        if ((flags & FLAG_INCLUDE_ALARM) != 0 && filterableApp.isAlarmApp()) {
            return true;
        }

        if ((flags & FLAG_INCLUDE_MUSIC_PLAYER) != 0 && filterableApp.isMusicPlayer()) {
            return true;
        }

        if ((flags & FLAG_INCLUDE_RECENT_USED) != 0 && filterableApp.isRecentApp()) {
            return true;
        }


        // Exact names are checked after the category flags but before the regexes and custom
        // rules.
        if (!includeSet.isEmpty() && includeSet.contains(filterableApp.getPackageName())) {
            return true;
        }

        for (String regex : includeRegularRuleList) {
            Pattern pattern = Pattern.compile(regex);
            if (pattern.matcher(filterableApp.getPackageName()).matches()) {
                return true;
            }
        }

        for(CustomFilterRule customFilterRule : includeCustomFilterRuleList) {
            if (customFilterRule.apply(filterableApp)) {
                return true;
            }
        }


        // none-out
        if ((flags & FLAG_EXCLUDE_ALL) != 0) {
            return false;
        }
        // if non-launchable flag is set, check
        if ((flags & FLAG_EXCLUDE_NON_LAUNCHABLE) != 0 && !filterableApp.isLaunchable()) {
            return false;
        }

        if ((flags & FLAG_EXCLUDE_SYSTEM) != 0 && filterableApp.isSysApp()) {
            return false;
        }

        // if Launcher flag is set,
        if ((flags & FLAG_EXCLUDE_LAUNCHER) != 0 && filterableApp.isLauncherApp()) {
            return false;
        }

        // if InputMethod flag is set
        if ((flags & FLAG_EXCLUDE_INPUT_METHOD) != 0 && filterableApp.isInputApp()) {
            return false;
        }

        // if Alarm flag is set
        if ((flags & FLAG_EXCLUDE_ALARM) != 0 && filterableApp.isAlarmApp()) {
            return false;
        }

        if ((flags & FLAG_EXCLUDE_MUSIC_PLAYER) != 0 && filterableApp.isMusicPlayer()) {
            return false;
        }

        if ((flags & FLAG_EXCLUDE_RECENT_USED) != 0 && filterableApp.isRecentApp()) {
            return false;
        }

        // An app both excluded here and matched by an include condition was already accepted
        // above.
        if (!excludeSet.isEmpty() && excludeSet.contains(filterableApp.getPackageName())) {
            return false;
        }


        for (String regex : excludeRegularRuleList) {
            Pattern pattern = Pattern.compile(regex);
            if (pattern.matcher(filterableApp.getPackageName()).matches()) {
                return false;
            }
        }

        for(CustomFilterRule customFilterRule : excludeCustomFilterRuleList) {
            if (customFilterRule.apply(filterableApp)) {
                return false;
            }
        }

        // The default is to pass. An empty filter accepts every app outside MUST_EXCLUDE_LIST.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sets are copied into lists for writing. Their order does not matter because the
        // constructor adds them back into sets.
        dest.writeStringList(new ArrayList<>(includeSet));
        dest.writeStringList(new ArrayList<>(excludeSet));

        dest.writeStringList(includeRegularRuleList);
        dest.writeStringList(excludeRegularRuleList);

        // Each rule is written as a typed value. The constructor reads the rules back with
        // CustomFilterRule's class loader so the rule classes resolve.
        dest.writeList(includeCustomFilterRuleList);
        dest.writeList(excludeCustomFilterRuleList);

        // The this. prefix is needed because the write-flags parameter shadows the field. The
        // flags are written last, matching the constructor's last read.
        dest.writeInt(this.flags);
    }

    public static final Creator<HSAppFilter> CREATOR = new Creator<HSAppFilter>() {
        @Override
        public HSAppFilter createFromParcel(Parcel in) {
            return new HSAppFilter(in);
        }

        @Override
        public HSAppFilter[] newArray(int size) {
            return new HSAppFilter[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side would
     * shift every later field.
     */
    public HSAppFilter(Parcel in) {
        ArrayList<String> includeSetList = new ArrayList<>();
        in.readStringList(includeSetList);
        includeSet.addAll(includeSetList);

        ArrayList<String> excludeSetList = new ArrayList<>();
        in.readStringList(excludeSetList);
        excludeSet.addAll(excludeSetList);

        // readStringList fills the final, initially empty lists in place.
        in.readStringList(includeRegularRuleList);
        in.readStringList(excludeRegularRuleList);

        in.readList(includeCustomFilterRuleList, CustomFilterRule.class.getClassLoader());
        in.readList(excludeCustomFilterRuleList, CustomFilterRule.class.getClassLoader());

        flags = in.readInt();
    }

    /**
     * Starts with no flags and empty lists, so apply passes everything except the must-exclude
     * packages.
     */
    public HSAppFilter() {

    }

    /**<p/>
     * 用于自定义应用过滤规则，如果要开发自定义过滤规则，请实现此接口的 apply 函数，自定义规则支持添加到 Include 和 Exclude 列表中<p>
     **/
    public interface CustomFilterRule extends Serializable {
        /**
         * Returns true when the rule matches. In the include list a match accepts the app; in the
         * exclude list it rejects it.
         */
        boolean apply(FilterableApp filterableApp);
    }

    /**
     * Supplies the attributes apply tests. apply queries each one only when the matching flag is
     * set, and reads the package name for the must-exclude, set and regex checks.
     */
    public interface FilterableApp {
        boolean isLaunchable();

        boolean isSysApp();

        boolean isLauncherApp();

        boolean isInputApp();

        boolean isAlarmApp();

        boolean isMusicPlayer();

        boolean isRecentApp();

        String getPackageName();
    }
    /**
     * 自定义应用过滤规则&子规则
     * 用于实现and方法
     **/
    public static class CustomFilterAndRule implements Parcelable, CustomFilterRule {

        /**
         * Reuses the outer include bits, but as requirements: every set condition must hold
         * together.
         */
        private int flags = 0;

        private final List<String> regularExpressionList = new ArrayList<>();

        public CustomFilterAndRule andRegularExpression(String regex) {
            regularExpressionList.add(regex);
            return this;
        }

        /**
         * Requires the app to be not launchable, the same negated sense as the outer include flag.
         */
        public CustomFilterAndRule andNonLaunchable() {
            flags |= FLAG_INCLUDE_NON_LAUNCHABLE;
            return this;
        }

        /**
         * 要求应用为 sys application
         */
        public CustomFilterAndRule andSystem() {
            flags |= FLAG_INCLUDE_SYSTEM;
            return this;
        }

        /**
         * 要求应用为 launcher
         */
        public CustomFilterAndRule andLauncher() {
            flags |= FLAG_INCLUDE_LAUNCHER;
            return this;
        }

        /**
         * 要求应用为输入法应用
         */
        public CustomFilterAndRule andInputMethod() {
            flags |= FLAG_INCLUDE_INPUT_METHOD;
            return this;
        }

        public CustomFilterAndRule andAlarm() {
            flags |= FLAG_INCLUDE_ALARM;
            return this;
        }

        public CustomFilterAndRule andMusicPlayer() {
            flags |= FLAG_INCLUDE_MUSIC_PLAYER;
            return this;
        }

        public CustomFilterAndRule andRecentUsed() {
            flags |= FLAG_INCLUDE_RECENT_USED;
            return this;
        }

        @Override
        public boolean apply(FilterableApp filterableApp) {
            if (filterableApp == null) {
                return false;
            }
            // The non-launchable requirement fails for a launchable app.
            if ((flags & FLAG_INCLUDE_NON_LAUNCHABLE) != 0 && filterableApp.isLaunchable()) {
                return false;
            }

            if ((flags & FLAG_INCLUDE_SYSTEM) != 0 && !filterableApp.isSysApp()) {
                return false;
            }

            // if Launcher flag is set,
            if ((flags & FLAG_INCLUDE_LAUNCHER) != 0 && !filterableApp.isLauncherApp()) {
                return false;
            }

            // if InputMethod flag is set
            if ((flags & FLAG_INCLUDE_INPUT_METHOD) != 0 && !filterableApp.isInputApp()) {
                return false;
            }

            if ((flags & FLAG_INCLUDE_ALARM) != 0 && !filterableApp.isAlarmApp()) {
                return false;
            }

            if ((flags & FLAG_INCLUDE_MUSIC_PLAYER) != 0 && !filterableApp.isMusicPlayer()) {
                return false;
            }

            if ((flags & FLAG_INCLUDE_RECENT_USED) != 0 && !filterableApp.isRecentApp()) {
                return false;
            }


            // Every pattern must match the whole package name; one miss rejects the app.
            for (String regex : regularExpressionList) {
                Pattern pattern = Pattern.compile(regex);
                if (!pattern.matcher(filterableApp.getPackageName()).matches()) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flags are written before the patterns; the private constructor reads them in the
            // same order.
            dest.writeInt(this.flags);
            dest.writeStringList(regularExpressionList);
        }
        public CustomFilterAndRule() {

        }
        /**
         * Typed as a creator of CustomFilterRule, and newArray returns a CustomFilterRule array.
         * readList in the outer constructor rebuilds rules through it.
         */
        public static final Creator<CustomFilterRule> CREATOR = new Creator<CustomFilterRule>() {
            @Override
            public CustomFilterRule createFromParcel(Parcel in) {
                return new CustomFilterAndRule(in);
            }

            @Override
            public CustomFilterRule[] newArray(int size) {
                return new CustomFilterRule[size];
            }
        };

        private CustomFilterAndRule(Parcel in) {
            this.flags = in.readInt();
            in.readStringList(regularExpressionList);
        }
    }
}
