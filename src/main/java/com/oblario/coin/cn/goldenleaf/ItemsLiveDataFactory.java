/*
 * Supplies a new empty MutableLiveData holding a list of GoldenLeafItemData as the lazy
 * initializer for the view model's item list.
 */
package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import com.oblario.coin.cn.goldenleaf.data.GoldenLeafItemData;

import java.util.ArrayList;

final class ItemsLiveDataFactory extends Lambda implements Function0 {
    public static final ItemsLiveDataFactory instance = new ItemsLiveDataFactory();


    ItemsLiveDataFactory() {
        super(0);
    }

    public final MutableLiveData<ArrayList<GoldenLeafItemData>> create() {
        return new MutableLiveData<>();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
