/*
 * Wraps a GoldenLeafStore and publishes its state through lazily created LiveData holders. refresh
 * pushes the balance pair, item list, display reward text and target. addItem claims an item and
 * republishes the balance, while cancelItem marks an item available without publishing. withdraw
 * runs only once the target is reached and passes a callback. On success the callback republishes
 * the balance and posts an (amount, tip) result; otherwise it shows the error text.
 */
package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.oblario.coin.cn.goldenleaf.data.GoldenLeafItemData;
import com.oblario.coin.cn.goldenleaf.data.GoldenLeafStore;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;
import com.selvivo.util.Toaster;

import java.util.ArrayList;

public final class GoldenLeafViewModel extends ViewModel  {

    /**
     * Each holder uses a shared stateless factory and is built on first getValue, so every
     * ViewModel gets its own store and LiveData objects.
     */
    private final Lazy manager$delegate = LazyKt.lazy((Function0) WithdrawManagerFactory.instance);
    private final Lazy balanceData$delegate = LazyKt.lazy((Function0) BalanceLiveDataFactory.instance);
    private final Lazy itemsData$delegate = LazyKt.lazy((Function0) ItemsLiveDataFactory.instance);
    private final Lazy messageData$delegate = LazyKt.lazy((Function0) MessageLiveDataFactory.instance);
    private final Lazy countData$delegate = LazyKt.lazy((Function0) CountLiveDataFactory.instance);
    private final Lazy resultData$delegate = LazyKt.lazy((Function0) ResultLiveDataFactory.instance);

    /**
     * Static accessor the withdraw callback uses to reach the private store.
     */
    public static final GoldenLeafStore managerOf(GoldenLeafViewModel viewModel) {
        return viewModel.getManager();
    }

    private final GoldenLeafStore getManager() {
        return (GoldenLeafStore) this.manager$delegate.getValue();
    }

    public final void cancelItem(GoldenLeafItemData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // No LiveData is updated here; observers see the change only after refresh or another
        // update.
        getManager().markAvailable(data);
    }

    public final MutableLiveData<Pair<Integer, Integer>> getBalanceData() {
        return (MutableLiveData) this.balanceData$delegate.getValue();
    }

    public final void addItem(GoldenLeafItemData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        getManager().claimItem(data);
        // Balance is published as (current count, target); for example, a count of 3 and a target
        // of 10 gives Pair(3, 10).
        getBalanceData().setValue(new Pair<>(getManager().getCurrentCount(), getManager().getTarget()));
    }

    public final MutableLiveData<ArrayList<GoldenLeafItemData>> getItemsData() {
        return (MutableLiveData) this.itemsData$delegate.getValue();
    }

    public final MutableLiveData<String> getMessageData() {
        return (MutableLiveData) this.messageData$delegate.getValue();
    }

    public final MutableLiveData<Integer> getCountData() {
        return (MutableLiveData) this.countData$delegate.getValue();
    }

    public final MutableLiveData<Pair<Double, String>> getResultData() {
        return (MutableLiveData) this.resultData$delegate.getValue();
    }

    public final void refresh() {
        getBalanceData().setValue(new Pair<>(getManager().getCurrentCount(), getManager().getTarget()));
        getItemsData().setValue(getManager().getItems());
        getMessageData().setValue(getManager().getDisplayRewardValue());
        // countData carries the target, not the current count.
        getCountData().setValue(getManager().getTarget());
    }

    public final void withdraw() {
        if (getManager().isTargetReached()) {
            // Adapts the untyped three-argument call to handleResult. The casts expect a Boolean,
            // a String and a Number, else a ClassCastException is thrown.
            final class WithdrawResultCallback extends Lambda implements Function3 {
                WithdrawResultCallback() {
                    super(3);
                }

                @Override
                public Object invoke(Object successValue, Object errValue, Object amountValue) {
                    handleResult(((Boolean) successValue).booleanValue(), (String) errValue, ((Number) amountValue).doubleValue());
                    return Unit.INSTANCE;
                }

                public final void handleResult(boolean success, String err, double amount) {
                    // err is checked even on success, so the caller must pass a non-null string
                    // either way.
                    Intrinsics.checkNotNullParameter(err, "err");
                    if (success) {
                        // Count and target are read again from the store after success, and the
                        // result pairs the amount with the localized success tip.
                        GoldenLeafViewModel.this.getBalanceData().setValue(new Pair<>(GoldenLeafViewModel.managerOf(GoldenLeafViewModel.this).getCurrentCount(), GoldenLeafViewModel.managerOf(GoldenLeafViewModel.this).getTarget()));
                        GoldenLeafViewModel.this.getResultData().setValue(new Pair<>(amount, HSApplication.getContext().getString(R.string.withdraw_submit_success_tip_golden_leaf)));
                    } else {
                        Toaster.showText(err);
                    }
                }
            }
            getManager().requestWithdraw((Function3) new WithdrawResultCallback());
        } else {
            // No request is made while the target is not reached.
            Toaster.showRes(R.string.withdraw_invalid);
        }
    }
}
