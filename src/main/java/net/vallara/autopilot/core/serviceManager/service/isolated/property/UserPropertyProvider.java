package net.vallara.autopilot.core.serviceManager.service.isolated.property;

import androidx.annotation.NonNull;

/**
 * Read side of the user property state. All changes go through
 * UserPropertyServiceBase.UserPropertyEditor.
 */
public interface UserPropertyProvider {
    /**
     * @return 当前AutoPilot或者{@link #getAccountId()}所对应的用户属性
     */
    @NonNull
    VersionedUserProperty getUserProperty();

    /**
     *
     * @param ofObject 是否检测某个具体的Object是否为新装用户
     * @return 当前AutoPilot或者ofObject所对应的用户是否为新装用户
     * @see UserPropertyServiceBase.UserPropertyEditor#setNewInitialUser(boolean)
     */
    boolean isNewInitialUser(boolean ofObject);

    /**
     * 返回保存的安装时app的版本号
     * @return 返回保存的安装时app的版本号
     */
    @NonNull
    String getInstallAppVersion();

    /**
     * <p>该方法返回之前一次调用{@link UserPropertyServiceBase.UserPropertyEditor#setAccountId(String)}方法时的传入的accountId。</p>
     * <p>如果从来没有调用过{@link UserPropertyServiceBase.UserPropertyEditor#setAccountId(String)}方法，该方法返回空字符串。</p>
     * @return 之前一次调用{@link UserPropertyServiceBase.UserPropertyEditor#setAccountId(String)}方法时的传入的accountId
     */
    @NonNull
    String getAccountId();

    /**
     * In AbstractUserPropertyStore this is the version carried inside the stored custom user
     * property JSON.
     */
    int getVersion();
}
