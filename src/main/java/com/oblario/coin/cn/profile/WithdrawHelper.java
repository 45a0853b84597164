/*
 * Small static helpers for withdrawals: one opens the deposit screen, the other two read and
 * delete a per-id "submitted" flag in the "withdraw_log.file" preferences.
 */
package com.oblario.coin.cn.profile;

import android.content.Context;

import com.selvivo.util.PrefsHelper;

public class WithdrawHelper {

    /**
     * Passes the location straight on to WithdrawDepositActivity.start.
     */
    public static void launchWithdraw(Context context, String location) {
        WithdrawDepositActivity.start(context, location);
    }

    //是否已经提交了提现
    public static boolean hasSubmitted(String id) {
        // The key is "key_submit_withdraw_id_" plus the id, so each id has its own flag. An id
        // never stored reads as false.
        return PrefsHelper.getInstance("withdraw_log.file").getBoolean("key_submit_withdraw_id_" + id, false);
    }

    //清除前状态
    public static void clearSubmitted(String id) {
        // Removing the key makes hasSubmitted return false again for this id.
        PrefsHelper.getInstance("withdraw_log.file").remove("key_submit_withdraw_id_" + id);
    }
}
