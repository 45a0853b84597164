/*
 * Holds the clock-in screen state in two LiveData streams: the header paired with the task list,
 * and a claimed cash amount paired with a success message. The repository and both LiveData
 * objects are created on first access through the factory singletons. submitWithdraw checks an
 * item locally and then asks the repository to claim it. SubmitCallback then either republishes
 * the header and list and posts the reward, or shows the error text.
 */
package com.oblario.coin.cn.clockin;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.oblario.coin.cn.clockin.data.ClockInHeaderData;
import com.oblario.coin.cn.clockin.data.ClockInItemData;
import com.oblario.coin.cn.clockin.data.ClockInRepository;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ClockInViewModel extends ViewModel {

    /**
     * The repository builds its header and list once, when it is constructed, so refreshHeader
     * republishes that same snapshot rather than reloading it.
     */
    private final Lazy repository$delegate = LazyKt.lazy((Function0) RepositoryFactory.INSTANCE);
    private final Lazy headerLiveData$delegate = LazyKt.lazy((Function0) HeaderLiveDataFactory.INSTANCE);
    private final Lazy rewardLiveData$delegate = LazyKt.lazy((Function0) RewardLiveDataFactory.INSTANCE);

    private final ClockInRepository getRepository() {
        return (ClockInRepository) repository$delegate.getValue();
    }

    public final MutableLiveData<Pair<ClockInHeaderData, ArrayList<ClockInItemData>>> getHeaderLiveData() {
        return (MutableLiveData) headerLiveData$delegate.getValue();
    }

    public final MutableLiveData<Pair<Double, String>> getRewardLiveData() {
        return (MutableLiveData) rewardLiveData$delegate.getValue();
    }

    public final void refreshHeader() {
        getHeaderLiveData().setValue(new Pair<>(getRepository().getHeaderData(), getRepository().getItemList()));
    }

    public final void submitWithdraw(ClockInItemData data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // No request is sent for an item that is already claimed or whose streak is below its
        // target, e.g. clockInDays 5 with target 7.
        if (data.isRewarded() || data.getClockInDays() < data.getTarget()) {
            com.selvivo.util.Toaster.showRes(R.string.withdraw_invalid);
            return;
        }

        getRepository().claimReward(data.getSeqId(), new SubmitCallback());
    }

    private final class SubmitCallback extends Lambda implements Function3 {

        SubmitCallback() {
            super(3);
        }

        @Override
        public Object invoke(Object succeeded, Object err, Object cashNum) {
            // Unboxes the callback's arguments; ClaimCallback passes a Boolean, a non-null String
            // and a Double on both its success and failure paths.
            onResult(((Boolean) succeeded).booleanValue(), (String) err, ((Number) cashNum).doubleValue());
            return Unit.INSTANCE;
        }

        public final void onResult(boolean succeeded, String err, double cashNum) {
            Intrinsics.checkParameterIsNotNull(err, "err");
            if (succeeded) {
                getHeaderLiveData().setValue(new Pair<>(getRepository().getHeaderData(), getRepository().getItemList()));
                getRewardLiveData().setValue(new Pair<>(cashNum, HSApplication.getContext().getString(R.string.withdraw_submit_success_tip)));
            } else {
                com.selvivo.util.Toaster.showText(err);
            }
        }
    }

}
