/*
 * Adapter that builds every row as a ClockInItemView on the parent's context, whatever the view
 * type.
 */
package com.oblario.coin.cn.clockin.view;

import android.content.Context;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.list.ListItemAdapter;

public final class ClockInAdapter extends ListItemAdapter {
    @Override
    protected BaseItemView createItemView(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        Context context = viewGroup.getContext();
        Intrinsics.checkNotNullExpressionValue((Object) context, "parent.context");
        // Mask 6 sets bits 2 and 4, so the attribute set defaults to null and the style attribute
        // to 0.
        return new ClockInItemView(context, null, 0, 6, null);
    }
}
