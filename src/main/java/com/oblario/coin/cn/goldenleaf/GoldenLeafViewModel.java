package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import b.f.a.q;
import b.f.b.k;
import b.f.b.l;
import b.f_2;
import b.g_2;
import b.k_2;
import b.s;

import com.oblario.coin.cn.goldenleaf.data.GoldenLeafItemData;
import com.oblario.coin.cn.goldenleaf.data.GoldenLeafStore;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;
import com.selvivo.util.Toaster;

import java.util.ArrayList;

public final class GoldenLeafViewModel extends ViewModel  {

    private final f_2 manager$delegate = g_2.a((b.f.a.a_2) WithdrawManagerFactory.instance);
    private final f_2 balanceData$delegate = g_2.a((b.f.a.a_2) BalanceLiveDataFactory.instance);
    private final f_2 itemsData$delegate = g_2.a((b.f.a.a_2) ItemsLiveDataFactory.instance);
    private final f_2 messageData$delegate = g_2.a((b.f.a.a_2) MessageLiveDataFactory.instance);
    private final f_2 countData$delegate = g_2.a((b.f.a.a_2) CountLiveDataFactory.instance);
    private final f_2 resultData$delegate = g_2.a((b.f.a.a_2) ResultLiveDataFactory.instance);

    public static final GoldenLeafStore managerOf(GoldenLeafViewModel viewModel) {
        return viewModel.getManager();
    }

    private final GoldenLeafStore getManager() {
        return (GoldenLeafStore) this.manager$delegate.getValue();
    }

    public final void cancelItem(GoldenLeafItemData data) {
        k.c(data, "data");
        getManager().markAvailable(data);
    }

    public final MutableLiveData<k_2<Integer, Integer>> getBalanceData() {
        return (MutableLiveData) this.balanceData$delegate.getValue();
    }

    public final void addItem(GoldenLeafItemData data) {
        k.c(data, "data");
        getManager().claimItem(data);
        getBalanceData().setValue(new k_2<>(getManager().getCurrentCount(), getManager().getTarget()));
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

    public final MutableLiveData<k_2<Double, String>> getResultData() {
        return (MutableLiveData) this.resultData$delegate.getValue();
    }

    public final void refresh() {
        getBalanceData().setValue(new k_2<>(getManager().getCurrentCount(), getManager().getTarget()));
        getItemsData().setValue(getManager().getItems());
        getMessageData().setValue(getManager().getDisplayRewardValue());
        getCountData().setValue(getManager().getTarget());
    }

    public final void withdraw() {
        if (getManager().isTargetReached()) {
            final class WithdrawResultCallback extends l implements q {
                WithdrawResultCallback() {
                    super(3);
                }

                @Override
                public Object a(Object successValue, Object errValue, Object amountValue) {
                    handleResult(((Boolean) successValue).booleanValue(), (String) errValue, ((Number) amountValue).doubleValue());
                    return s.a;
                }

                public final void handleResult(boolean success, String err, double amount) {
                    k.c(err, "err");
                    if (success) {
                        GoldenLeafViewModel.this.getBalanceData().setValue(new k_2<>(GoldenLeafViewModel.managerOf(GoldenLeafViewModel.this).getCurrentCount(), GoldenLeafViewModel.managerOf(GoldenLeafViewModel.this).getTarget()));
                        GoldenLeafViewModel.this.getResultData().setValue(new k_2<>(amount, HSApplication.getContext().getString(R.string.withdraw_submit_success_tip_golden_leaf)));
                    } else {
                        Toaster.showText(err);
                    }
                }
            }
            getManager().requestWithdraw((q) new WithdrawResultCallback());
        } else {
            Toaster.showRes(R.string.withdraw_invalid);
        }
    }
}
