/*
 * Receives the outcome of the withdraw request sent by ClockInRepository.claimReward and turns it
 * into one call of the stored three-argument function with (succeeded, error text, cash amount). A
 * success, or a failure whose message contains "did_rewarded", first records the seq id as
 * rewarded in ClockInManager and then reports success.
 */
package com.oblario.coin.cn.clockin.data;

import com.oblario.coin.cn.common.http.api.bean.WithdrawBean;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;

import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

public final class ClaimCallback implements ApiCallback {
    final Function3 $success;
    final int $seqId;

    ClaimCallback(Function3 success, int seqId) {
        this.$success = success;
        this.$seqId = seqId;
    }

    public void handleWithdraw(WithdrawBean withdrawBean) {
        ClockInManager.INSTANCE.markRewarded(this.$seqId);
        Function3 callback = this.$success;
        Boolean succeeded = true;
        WithdrawBean.IncentiveRecordBean incentiveRecord;
        double cashNum;
        // A missing bean or incentive record reports a cash amount of 0.0 instead of failing.
        if (withdrawBean != null && (incentiveRecord = withdrawBean.getIncentiveRecord()) != null) {
            cashNum = incentiveRecord.getCashNum();
        } else {
            cashNum = 0.0d;
        }
        callback.invoke(succeeded, "", cashNum);
    }

    @Override
    public void onFailure(String error) {
        // A reward that was already claimed counts as a success.
        if (error != null) {
            if (StringsKt.contains((CharSequence) error, (CharSequence) "did_rewarded", false)) {
                // Passing null sends this path through the 0.0 cash branch above.
                handleWithdraw(null);
                return;
            }
        }
        Function3 callback = this.$success;
        // A null error becomes "", because the ViewModel's onResult rejects a null err.
        if (error == null) {
            error = "";
        }
        callback.invoke(false, error, Double.valueOf(0.0d));
    }

    @Override
    public void onSuccess(Object obj) {
        handleWithdraw((WithdrawBean) obj);
    }
}
