/*
 * Supplies the lazy initializer for ClockInViewModel's header LiveData: a shared, stateless
 * Function0 whose invoke returns a new, empty MutableLiveData on each call.
 */
package com.oblario.coin.cn.clockin;

import androidx.lifecycle.MutableLiveData;

import com.oblario.coin.cn.clockin.data.ClockInHeaderData;
import com.oblario.coin.cn.clockin.data.ClockInItemData;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HeaderLiveDataFactory extends Lambda implements Function0 {

    public static final HeaderLiveDataFactory INSTANCE = new HeaderLiveDataFactory();

    HeaderLiveDataFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return create();
    }

    public final MutableLiveData<Pair<ClockInHeaderData, ArrayList<ClockInItemData>>> create() {
        // No initial value is set, so observers receive nothing until refreshHeader or a
        // successful claim sets one.
        return new MutableLiveData<>();
    }
}
