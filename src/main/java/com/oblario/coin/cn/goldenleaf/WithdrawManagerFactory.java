/*
 * Supplies a new GoldenLeafStore as the lazy initializer behind the view model's manager.
 */
package com.oblario.coin.cn.goldenleaf;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import com.oblario.coin.cn.goldenleaf.data.GoldenLeafStore;

final class WithdrawManagerFactory extends Lambda implements Function0 {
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
