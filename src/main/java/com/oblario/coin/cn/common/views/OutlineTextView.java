/*
 * Draws its text twice: a stroked outline first, then the normal fill on top at the same centred
 * x, after the left compound drawable. Stroke colour and width come from styled attributes or the
 * three-argument constructor. The stroke paint is built on the first draw from the text paint's
 * settings. onMeasure widens the view by the stroke on both sides.
 */
package com.oblario.coin.cn.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.oblario.coin.cn.utils.ScaledTextView;
import com.richflower.coin.cn.R;

public class OutlineTextView extends ScaledTextView {

    private TextPaint strokePaint;
    @ColorInt
    private int strokeColor;
    private int strokeWidth;

    public OutlineTextView(Context context) {
        super(context);
    }

    /**
     * The colour argument becomes the stroke colour; the text colour is left to the parent.
     */
    public OutlineTextView(Context context, @ColorInt int textColor, int strokeWidth) {
        super(context);
        this.strokeColor = textColor;
        this.strokeWidth = strokeWidth;
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray attributes =
                    context.obtainStyledAttributes(attributeSet, R.styleable.OutlineTextView);
            // Index 0 is the stroke colour (default 0, fully transparent), and index 1 is the
            // stroke width in whole pixels (default 0).
            strokeColor = attributes.getColor(0, 0);
            strokeWidth =
                    attributes.getDimensionPixelOffset(1, 0);
            attributes.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        // Text size, typeface, flags, alpha and letter spacing are copied once, so changes to them
        // after the first draw do not reach the outline.
        if (strokePaint == null) {
            strokePaint = new TextPaint();
            strokePaint.setTextSize(textPaint.getTextSize());
            strokePaint.setTypeface(textPaint.getTypeface());
            strokePaint.setFlags(textPaint.getFlags());
            strokePaint.setAlpha(textPaint.getAlpha());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setLetterSpacing(getLetterSpacing());
            strokePaint.setStrokeWidth(strokeWidth);
        }
        String drawnText = getText().toString();
        // Only the left compound drawable is drawn, centred vertically. super.onDraw is not
        // called, so text and drawables appear only through this method.
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            canvas.save();
            canvas.translate(0, (getHeight() - drawable.getIntrinsicHeight()) / 2f);
            drawable.draw(canvas);
            canvas.restore();
        }
        // Both passes take x from the stroke paint's width, so the fill lands exactly over its
        // outline.
        canvas.drawText(drawnText, (getWidth() - strokePaint.measureText(drawnText)) / 2f,
                getBaseline(), strokePaint);
        textPaint.setColor(getCurrentTextColor());
        canvas.drawText(drawnText, (getWidth() - strokePaint.measureText(drawnText)) / 2f,
                getBaseline(), textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth != 0) {
            // Example: a measured width of 100 with stroke width 3 becomes 106; a width of 0 is
            // left as it is.
            setMeasuredDimension(measuredWidth + (strokeWidth * 2), measuredHeight);
        }
    }

    /**
     * Before the first draw only the field changes, and it is read when the paint is built;
     * afterwards the live paint is updated and the change shows on the next draw.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        if (strokePaint != null) {
            strokePaint.setColor(this.strokeColor);
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (strokePaint != null) {
            strokePaint.setStrokeWidth(strokeWidth);
        }
    }
}
