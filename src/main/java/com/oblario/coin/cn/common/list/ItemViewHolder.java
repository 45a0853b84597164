/*
 * Holder that keeps its root view typed as BaseItemView, so the adapter can bind through setItem
 * without casting.
 */
package com.oblario.coin.cn.common.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 *
 *列表视图容器
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final BaseItemView baseItemView;

    public ItemViewHolder(BaseItemView view) {
        super(view);
        this.baseItemView = view;
    }

    public BaseItemView getItemView() {
        return baseItemView;
    }
}
