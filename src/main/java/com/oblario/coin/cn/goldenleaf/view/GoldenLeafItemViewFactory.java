/*
 * Creates list rows for the adapter: each call builds a new GoldenLeafItemView from the parent's
 * context and ignores viewType.
 */
package com.oblario.coin.cn.goldenleaf.view;

import android.content.Context;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.list.ListItemAdapter;

public final class GoldenLeafItemViewFactory extends ListItemAdapter {
   @Override
   protected BaseItemView createItemView(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      Context context = parent.getContext();
      Intrinsics.checkNotNullExpressionValue(context, "parent.context");
      // Mask 6 selects null attrs and style 0; the parent's context must be a FragmentActivity for
      // the item view's constructor to succeed.
      return (BaseItemView)(new GoldenLeafItemView(context, null, 0, 6, null));
   }
}
