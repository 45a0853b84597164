/*
 * Zero-argument function that LotteryViewModel hands to LazyKt.lazy; each invoke creates a new
 * LotteryModel, so each view model gets its own.
 */
package com.oblario.coin.cn.lottery;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ModelFactory extends Lambda implements Function0 {
    public static final ModelFactory INSTANCE = new ModelFactory();

    ModelFactory() {
        super(0);
    }

    public final LotteryModel create() {
        return new LotteryModel();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
