package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;

import b.f.b.l;
import b.k_2;

final class ResultLiveDataFactory extends l implements b.f.a.a_2 {
    public static final ResultLiveDataFactory instance = new ResultLiveDataFactory();


    ResultLiveDataFactory() {
        super(0);
    }

    public final MutableLiveData<k_2<Double, String>> create() {
        return new MutableLiveData<>();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
