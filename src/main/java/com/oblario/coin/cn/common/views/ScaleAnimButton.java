/*
 * Pulses the whole layout by scaling X and Y together in an endless loop, started on window attach
 * unless setAnimValid(false) came first. Detaching cancels the set, drops its listeners and clears
 * the reference, so the next attach builds a new set.
 */
package com.oblario.coin.cn.common.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ScaleAnimButton extends ConstraintLayout {
    private AnimatorSet pulseAnimator;
    private boolean animEnabled = true;

    public ScaleAnimButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleAnimButton(Context context) {
        this(context, null, 0);
    }

    public ScaleAnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private final void startPulse() {
        if(animEnabled == false){
            return;
        }
        ObjectAnimator yScale = ObjectAnimator
                .ofFloat(this, "scaleY", new float[]{1.0F, 0.9F, 1.0F, 0.9F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F}).setDuration(1440L);
        yScale.setRepeatCount(-1);
        yScale.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator xScale = ObjectAnimator
                .ofFloat(this, "scaleX", new float[]{1.0F, 0.9F, 1.0F, 0.9F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F}).setDuration(1440L);
        xScale.setRepeatCount(-1);
        xScale.setRepeatMode(ValueAnimator.RESTART);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xScale, yScale);
        animatorSet.start();
        this.pulseAnimator = animatorSet;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.startPulse();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AnimatorSet animatorSet = this.pulseAnimator;
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        animatorSet = this.pulseAnimator;
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
        }

        this.pulseAnimator = null;
    }

    public final void setAnimValid(boolean aValid) {
        // Read only in startPulse, so a change affects only the next attach; a pulse that is
        // already running keeps going.
        this.animEnabled = aValid;
    }
}
