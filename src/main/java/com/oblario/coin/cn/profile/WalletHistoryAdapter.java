/*
 * Supplies a WalletHistoryItemView for every row, whatever the viewType, so each row shows one
 * wallet history entry.
 */
package com.oblario.coin.cn.profile;

import android.view.ViewGroup;

import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.list.ListItemAdapter;

public class WalletHistoryAdapter extends ListItemAdapter {
    @Override
    protected BaseItemView createItemView(ViewGroup parent, int viewType) {
        return new WalletHistoryItemView(parent.getContext());
    }
}
