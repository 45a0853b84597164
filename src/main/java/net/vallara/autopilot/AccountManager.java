/*
 * Account-management contract that also serves configs through ConfigProvider, with an error enum
 * for login and account-id failures.
 */
package net.vallara.autopilot;

public interface AccountManager extends ConfigProvider {
    enum AccountError {
        INTERNAL_ERROR,

        ACCOUNT_ALREADY_LOGIN,
        ANOTHER_ACCOUNT_ALREADY_LOGIN,
        ACCOUNT_NOT_LOGIN,

        ACCOUNT_ID_INVALID
    }
}
