/*
 * Immutable pair of a value and the view type the adapter reports for it.
 */
package com.oblario.coin.cn.common.list;

/**
 *
 * 列表样式管理
 */
public class ListItem<T> {

    private final T value;
    private final int viewType;

    public ListItem(T value) {
        // Without an explicit type the item reports -1, which never matches the full-width type 5.
        this(value, -1);
    }

    public ListItem(T value, int viewType) {
        this.value = value;
        this.viewType = viewType;
    }

    public T getValue() {
        return value;
    }

    public int getViewType() {
        return viewType;
    }

}
