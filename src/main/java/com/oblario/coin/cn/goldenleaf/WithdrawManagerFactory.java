package com.oblario.coin.cn.goldenleaf;

import b.f.b.l;

import com.oblario.coin.cn.goldenleaf.data.GoldenLeafStore;

final class WithdrawManagerFactory extends l implements b.f.a.a_2 {
    public static final WithdrawManagerFactory instance = new WithdrawManagerFactory();


    WithdrawManagerFactory() {
        super(0);
    }

    public final GoldenLeafStore create() {
        return new GoldenLeafStore();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
