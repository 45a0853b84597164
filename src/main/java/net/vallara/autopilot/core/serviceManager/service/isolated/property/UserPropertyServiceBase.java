package net.vallara.autopilot.core.serviceManager.service.isolated.property;

import androidx.annotation.NonNull;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.CacheableService;

/**
 * Metas declare the custom properties, getStore reads the state, and getEditor stages changes that
 * take effect on commit.
 */
public abstract class UserPropertyServiceBase extends CacheableService {

    /**
     * 用户属性编辑器，负责编辑修改当前用户信息
     *
     */
    public interface UserPropertyEditor {

        /**
         * <p>标记User Property已经被初始化。</p>
         * @return 该{@link UserPropertyEditor}
         */
        UserPropertyEditor markInitialized();

        /**
         * 设置安装时app的版本号
         * @param installAppVersion 安装时app的版本号
         * @return 该{@link UserPropertyEditor}
         */
        UserPropertyEditor setInstallAppVersion(String installAppVersion);

        /**
         * <p>设置之前通过自定义用户属性meta设定的用户属性，值的类型必须与meta中的类型一致。</p>
         * <p>如果用户属性meta设定了可选值，则value必须在这些可选值之中，否则不会设定用户属性。</p>
         * @param name 通过自定义用户属性meta设定的用户属性名称，见{@link UserPropertyMeta#getField()}
         * @param value 用户属性的值
         * @return 该 {@link UserPropertyEditor}
         */
        UserPropertyEditor putDouble(String name, double value);
        /**
         * As implemented in IsolatedUserPropertyService, putInt needs content type "level",
         * putString needs "string" and putBoolean needs "boolean". Only putString and putDouble
         * check the allowed values. On a mismatch the error is reported and nothing is staged.
         */
        UserPropertyEditor putInt(String name, int value);
        UserPropertyEditor putString(String name, String value);
        UserPropertyEditor putBoolean(String name, boolean value);
        /**
         * <p>直接设置整个用户属性，不依据用户属性meta进行检查。</p>
         * @param userProperty {@link VersionedUserProperty}
         * @return 该 {@link UserPropertyEditor}
         */
        UserPropertyEditor setUserProperty(VersionedUserProperty userProperty);

        /**
         * <p>将用户标记为非新装用户，仅在尚未标记过时生效。</p>
         * @param ofObjects 是否针对Object标记，对应{@link UserPropertyProvider#isNewInitialUser(boolean ofObject)}
         * @return 该{@link UserPropertyEditor}
         */
        UserPropertyEditor setNewInitialUser(boolean ofObjects);

        /**
         * 设置accountId
         * @param accountId accountId
         * @return {@link UserPropertyEditor}
         */
        UserPropertyEditor setAccountId(String accountId);

        /**
         * 提交用户属性
         */
        void commit();
    }

    /**
     * 设定自定义用户属性meta，参考{@link UserPropertyMeta}
     * @param metas 自定义用户属性meta
     */
    public abstract void setMetas(List<UserPropertyMeta> metas);

    /**
     * Changes made through an editor show here only after its commit.
     */
    @NonNull
    public abstract UserPropertyProvider getStore();

    /**
     * <p>采用这个方法开始修改当前AutoPilot或者{@link UserPropertyServiceBase.UserPropertyEditor#setAccountId(String)}方法所对应的用户设定。</p>
     * @return 用于修改当前用户属性的{@link UserPropertyEditor}
     */
    @NonNull
    public abstract UserPropertyEditor getEditor();

    /**
     * @return 用户属性是否尚未被标记为已初始化
     */
    public abstract boolean needsInitialization();
}
