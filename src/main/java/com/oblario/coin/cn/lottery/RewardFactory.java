/*
 * Lazy initializer for LotteryViewModel's reward LiveData; each invoke returns a new empty
 * MutableLiveData that later carries the (reward type, amount) pair of a successful claim.
 */
package com.oblario.coin.cn.lottery;

import androidx.lifecycle.MutableLiveData;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RewardFactory extends Lambda implements Function0 {
    public static final RewardFactory INSTANCE = new RewardFactory();

    RewardFactory() {
        super(0);
    }

    public final MutableLiveData<Pair<String, Double>> create() {
        return new MutableLiveData<>();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
