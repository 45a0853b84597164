/*
 * Supplies a new empty MutableLiveData holding an (amount, message) pair as the lazy initializer
 * for withdraw results.
 */
package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Lambda;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;

final class ResultLiveDataFactory extends Lambda implements Function0 {
    public static final ResultLiveDataFactory instance = new ResultLiveDataFactory();


    ResultLiveDataFactory() {
        super(0);
    }

    public final MutableLiveData<Pair<Double, String>> create() {
        return new MutableLiveData<>();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
