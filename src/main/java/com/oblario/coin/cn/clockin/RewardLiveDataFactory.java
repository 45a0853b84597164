/*
 * Supplies the lazy initializer for ClockInViewModel's reward LiveData. The shared INSTANCE's
 * invoke returns a new MutableLiveData with no value set, so observers get nothing until a claim
 * succeeds.
 */
package com.oblario.coin.cn.clockin;

import androidx.lifecycle.MutableLiveData;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RewardLiveDataFactory extends Lambda implements Function0 {

    public static final RewardLiveDataFactory INSTANCE = new RewardLiveDataFactory();

    RewardLiveDataFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return create();
    }

    public final MutableLiveData<Pair<Double, String>> create() {
        return new MutableLiveData<>();
    }
}
