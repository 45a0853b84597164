package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;

import b.f.b.l;

final class CountLiveDataFactory extends l implements b.f.a.a_2 {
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
