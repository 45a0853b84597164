package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;

import b.f.b.l;
import b.k_2;

final class BalanceLiveDataFactory extends l implements b.f.a.a_2 {
    public static final BalanceLiveDataFactory instance = new BalanceLiveDataFactory();


    BalanceLiveDataFactory() {
        super(0);
    }

    public final MutableLiveData<k_2<Integer, Integer>> create() {
        return new MutableLiveData<>();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
