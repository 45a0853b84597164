/*
 * Keeps the image bobbing without end. One ObjectAnimator, built in the constructor, moves
 * translationY from 0 up to 4 dp above rest and back down. It starts each time the view attaches
 * to a window and is cancelled when the view detaches.
 */
package com.oblario.coin.cn.common.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.selvivo.util.DensityUtil;

public final class AnimDotView extends AppCompatImageView {
    private final ObjectAnimator dotAnimator;

    public AnimDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Small endless up-and-down bounce
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", new float[]{0.0F, (float)(-DensityUtil.dpToPx(4.0F)), 0.0F});
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(-1);
        // With linear timing and three keyframes, the dot rises for 170 ms and falls for 170 ms.
        animator.setDuration(340L);
        this.dotAnimator = animator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.dotAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.dotAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
