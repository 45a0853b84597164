/*
 * Spaces the clock-in rows by offsets that scale with screen width. Only the first adapter
 * position gets a top gap, while every row gets a bottom gap.
 */
package com.oblario.coin.cn.clockin.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.tormerio.app.framework.HSApplication;
import com.selvivo.util.DensityUtil;

public final class ClockInItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Read once, when the decoration is created. A later change in width is not picked up.
     */
    private final int spacing = DensityUtil.getScreenWidth(HSApplication.getContext());

    // Offsets are scaled from a 360-unit design width.
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(rect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        if (recyclerView.getChildAdapterPosition(view) == 0) {
            // On a 1080-px-wide screen the scale is 3, so the top gap is 12.7 × 3 = 38.1,
            // truncated to 38 px.
            rect.top = (int) (12.7f * (((float) this.spacing) / 360.0f));
        }
        // Same 1080-px example: 9 × 3 = 27 px below every row.
        rect.bottom = (int) (9.0f * (((float) this.spacing) / 360.0f));
    }
}
