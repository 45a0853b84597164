/*
 * Supplies a new empty MutableLiveData for the view model's balance, a (current count, target)
 * pair, as a lazy initializer.
 */
package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Lambda;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;

final class BalanceLiveDataFactory extends Lambda implements Function0 {
    public static final BalanceLiveDataFactory instance = new BalanceLiveDataFactory();


    BalanceLiveDataFactory() {
        super(0);
    }

    public final MutableLiveData<Pair<Integer, Integer>> create() {
        return new MutableLiveData<>();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
