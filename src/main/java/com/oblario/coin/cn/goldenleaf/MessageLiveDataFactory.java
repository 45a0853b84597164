/*
 * Supplies a new empty MutableLiveData of String as the lazy initializer for the view model's
 * reward message.
 */
package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class MessageLiveDataFactory extends Lambda implements Function0 {
    public static final MessageLiveDataFactory instance = new MessageLiveDataFactory();


    MessageLiveDataFactory() {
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
