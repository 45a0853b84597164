/*
 * Supplies the lazy initializer for ClockInViewModel's repository: the shared INSTANCE's invoke
 * builds a new ClockInRepository, which reads config and clock-in state during construction.
 */
package com.oblario.coin.cn.clockin;

import com.oblario.coin.cn.clockin.data.ClockInRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RepositoryFactory extends Lambda implements Function0 {

    public static final RepositoryFactory INSTANCE = new RepositoryFactory();

    RepositoryFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return create();
    }

    public final ClockInRepository create() {
        return new ClockInRepository();
    }
}
