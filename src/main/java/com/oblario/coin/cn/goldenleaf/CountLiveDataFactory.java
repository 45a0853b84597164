/*
 * Supplies a new empty MutableLiveData of Integer as the lazy initializer for the view model's
 * count data.
 */
package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class CountLiveDataFactory extends Lambda implements Function0 {
    public static final CountLiveDataFactory instance = new CountLiveDataFactory();


    CountLiveDataFactory() {
        super(0);
    }

    public final MutableLiveData<Integer> create() {
        return new MutableLiveData<>();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
