package com.oblario.coin.cn.common.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import com.selvivo.util.DensityUtil;

/**
 * Touch feedback of the app's buttons: a press shrinks the view, and small icons get a larger
 * touch area.
 */
public final class ViewTouchUtils {

    private static final float PRESSED_SCALE = 0.9f;
    private static final float STANDARD_EXPAND_DP = 20f;

    private ViewTouchUtils() {
    }

    /**
     * Shrinks the view while it is pressed; the touch still reaches its click listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setPressAnimation(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    public static void expandTouchAreaStandard(View view) {
        expandTouchArea(view, DensityUtil.dpToPx(STANDARD_EXPAND_DP));
    }

    /**
     * Lets the parent hand touches up to {@code extraPx} outside each edge of the view to it,
     * once the view is laid out.
     */
    public static void expandTouchArea(final View view, final int extraPx) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(() -> {
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            bounds.inset(-extraPx, -extraPx);
            parent.setTouchDelegate(new TouchDelegate(bounds, view));
        });
    }
}
