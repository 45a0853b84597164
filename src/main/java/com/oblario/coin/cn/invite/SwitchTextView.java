/*
 * Custom TextView that draws the current entry of texts and, one view-height below it, the next
 * entry, shifting both upward as progress runs from 0 to -1. A ValueAnimator owns progress. When
 * each run ends, the animator resets progress, advances currentIndex with wraparound, and starts
 * itself again unless it was cancelled.
 */
package com.oblario.coin.cn.invite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

/**
 * SwitchTextView can switch texts in a simple slide in/out animation.
 */
public class SwitchTextView extends AppCompatTextView {
    private final ArrayList<CharSequence> texts = new ArrayList<>();

    private float progress = 0;
    /**
     * -1 means no text yet; getTextAt maps it to an empty string.
     */
    private int currentIndex = -1;
    private ValueAnimator animator;

    public SwitchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimator();
    }

    public SwitchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAnimator();
    }

    private CharSequence getTextAt(int index) {
        if (index == -1) return "";
        return texts.get(index);
    }

    private void setupAnimator() {
        // Runs from 0 to -1 so the offset in onDraw, height times progress, moves the text up by
        // at most one full height.
        animator = ValueAnimator.ofFloat(0, -1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Records whether the run ended by cancel, because onAnimationEnd is also called after
            // a cancel; without this flag a cancel would restart the loop.
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progress = 0;
                // Progress is reset to 0 and the index advanced together, so the next draw shows
                // the new current text unshifted.
                currentIndex = getNextTextIndex();
                if (!cancelled) {
                    animator.start();
                }
            }
        });
        animator.setDuration(500);
        animator.setStartDelay(1000);
        animator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Wraps to 0 after the last entry. For example, with 3 texts and currentIndex 2 it returns 0,
     * and with an empty list it returns -1.
     */
    private int getNextTextIndex() {
        if (currentIndex + 1 >= texts.size()) {
            if (texts.size() != 0) {
                return 0;
            }
            return -1;
        }
        return currentIndex + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float animationOffset = getHeight() * progress;

        // Draw the text is exact the current index.
        super.setText(getTextAt(currentIndex));
        canvas.translate(0, animationOffset);
        super.onDraw(canvas);

        // Draw next text.
        super.setText(getTextAt(getNextTextIndex()));
        // Translations accumulate: the second text sits at the offset plus one height, so at
        // progress -1 it has moved up to where the first one started.
        canvas.translate(0, getHeight());
        super.onDraw(canvas);
    }
}
