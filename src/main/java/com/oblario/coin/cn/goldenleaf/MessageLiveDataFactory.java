package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;

import b.f.b.l;

final class MessageLiveDataFactory extends l implements b.f.a.a_2 {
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
