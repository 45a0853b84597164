/*
 * Holds the lottery box screen state: loadBoxRewards publishes the model's list or an error toast.
 * claimReward forwards a claim to LotteryModel and, on success, reloads the list and publishes the
 * reward pair. The model and the three LiveData objects are built lazily, on first access, by the
 * singleton factories.
 */
package com.oblario.coin.cn.lottery;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LotteryViewModel extends ViewModel {

    /**
     * Kotlin's default lazy is synchronized, so each value is built once per view model.
     */
    private final Lazy model = LazyKt.lazy(ModelFactory.INSTANCE);
    private final Lazy boxRewardListLiveData = LazyKt.lazy(BoxListFactory.INSTANCE);
    private final Lazy toastLiveData = LazyKt.lazy(ToastFactory.INSTANCE);
    private final Lazy rewardLiveData = LazyKt.lazy(RewardFactory.INSTANCE);

    private LotteryModel getModel() {
        return (LotteryModel) model.getValue();
    }

    public final void claimReward(final ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean itemBean) {
        final Function2<String, Double, Unit> result = new Function2<String, Double, Unit>() {
            @Override
            public Unit invoke(String type, Double amount) {
                if (amount >= 0) {
                    // Reloads before posting the reward so observers see the box as Rewarded,
                    // since the model saved it before calling this back.
                    loadBoxRewards();
                    // LiveData.setValue must run on the main thread, so claimTask has to deliver
                    // its callback there.
                    getRewardLiveData().setValue(new Pair<>(type, amount));
                }
                return Unit.INSTANCE;
            }
        };
        getModel().claimReward(itemBean, result);
    }

    public final MutableLiveData<List<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean>>
    getBoxRewardListLiveData() {
        return (MutableLiveData<List<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean>>) boxRewardListLiveData.getValue();
    }

    public final MutableLiveData<String> getToastLiveData() {
        return (MutableLiveData<String>) toastLiveData.getValue();
    }

    public final MutableLiveData<Pair<String, Double>> getRewardLiveData() {
        return (MutableLiveData<Pair<String, Double>>) rewardLiveData.getValue();
    }

    public final void loadBoxRewards() {
        List<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean> list = getModel().loadBoxRewardList();
        // Null and empty lists both count as a failed load: the network-error text is posted and
        // the last published list stays as it was.
        if (list != null && !list.isEmpty()) {
            getBoxRewardListLiveData().setValue(list);
        } else {
            getToastLiveData().setValue(HSApplication.getContext().getString(R.string.tips_network_error));
        }

    }

}
