/*
 * Abstract row view that keeps the ListItem it was last given and redraws itself through the
 * subclass's updateView. ListItemAdapter's bindItemView passes each entry in through setItem.
 */
package com.oblario.coin.cn.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 *
 * 列表项目样式管理
 */
public abstract class BaseItemView extends RelativeLayout {
    protected ListItem item;

    public BaseItemView(Context context) {
        this(context, null);
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the item and redraws only when both the item and its value are non-null. Otherwise it
     * returns early, so the view keeps its previous item and content.
     */
    public void setItem(ListItem item) {
        if (item == null) {
            return;
        }

        if (item.getValue() == null) {
            return;
        }

        this.item = item;
        updateView();
    }

    /**
     * Called only after item has been set to an entry with a non-null value, so subclasses may
     * read item.getValue() without a null check.
     */
    protected abstract void updateView();
}
