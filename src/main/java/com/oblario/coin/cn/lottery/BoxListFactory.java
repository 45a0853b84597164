/*
 * Supplies the box-list LiveData for LotteryViewModel: the shared INSTANCE is handed to
 * LazyKt.lazy as a zero-argument function, and each invoke builds a new, empty MutableLiveData
 * with no value yet.
 */
package com.oblario.coin.cn.lottery;

import androidx.lifecycle.MutableLiveData;

import com.oblario.coin.cn.common.http.api.bean.ConfigData;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BoxListFactory extends Lambda implements Function0 {
    public static final BoxListFactory INSTANCE = new BoxListFactory();

    BoxListFactory() {
        super(0);
    }

    public final MutableLiveData<List<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean>> create() {
        return new MutableLiveData<>();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
