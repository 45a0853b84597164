/*
 * List adapter that supplies a WithdrawHistoryItemView for each item view it is asked to create.
 */
package com.oblario.coin.cn.profile;

import android.view.ViewGroup;

import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.list.ListItemAdapter;

public class WithdrawHistoryAdapter extends ListItemAdapter {
    @Override
    protected BaseItemView createItemView(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same view class.
        return new WithdrawHistoryItemView(parent.getContext());
    }
}
