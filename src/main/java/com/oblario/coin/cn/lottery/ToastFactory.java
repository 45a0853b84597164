/*
 * Lazy initializer for LotteryViewModel's toast LiveData; each invoke returns a new empty
 * MutableLiveData that later receives the network-error message.
 */
package com.oblario.coin.cn.lottery;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ToastFactory extends Lambda implements Function0 {
    public static final ToastFactory INSTANCE = new ToastFactory();

    ToastFactory() {
        super(0);
    }

    public final MutableLiveData<String> create() {
        return new MutableLiveData<>();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
