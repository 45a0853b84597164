/*
 * Supplies the daily task list, where every row, whatever its view type, is built as a
 * DailyTaskItemView for the parent's context.
 */
package com.oblario.coin.cn.task;

import android.view.ViewGroup;

import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.list.ListItemAdapter;

public class DailyTaskAdapter extends ListItemAdapter {
    @Override
    protected BaseItemView createItemView(ViewGroup parent, int viewType) {
        return new DailyTaskItemView(parent.getContext());
    }
}
