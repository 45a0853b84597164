package com.oblario.coin.cn.goldenleaf;

import androidx.lifecycle.MutableLiveData;

import b.f.b.l;

import com.oblario.coin.cn.goldenleaf.data.GoldenLeafItemData;

import java.util.ArrayList;

final class ItemsLiveDataFactory extends l implements b.f.a.a_2 {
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
