/*
 * Sweeps a highlight bitmap from left to right over the image, shown only where the image has
 * already painted pixels. The constructor loads the highlight and a bottom inset, and
 * onSizeChanged sets the sweep range and height. A caller passes a 0–1 progress to
 * setFlashTranslationProgress, which redraws, and onDraw adds the highlight whenever progress is
 * above 0.
 */
package com.oblario.coin.cn.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.richflower.coin.cn.R;

public final class BladeFlashImageView extends AppCompatImageView {
    private final Bitmap flashBitmap;
    private final Paint flashPaint;
    private int flashWidth;
    private final Rect flashBounds;
    private float flashProgress;
    /**
     * Distance the highlight's right edge travels, set to view width plus highlight width in
     * onSizeChanged; it is 0 before the first size change.
     */
    private int flashRange;
    private float bottomInset;

    public BladeFlashImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BladeFlashImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.flashPaint = new Paint();
        this.flashBounds = new Rect();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BladeFlashImageView);
        // Index 1 is the highlight drawable and index 0 the bottom inset; a missing drawable reads
        // as 0 and falls back to the default highlight.
        int resourceId = attributes.getResourceId(1, 0);
        this.bottomInset = attributes.getDimension(0, 0.0F);
        attributes.recycle();
        // Software layer so the SRC_ATOP xfermode applies to the drawn image
        this.setLayerType(2, null);

        Bitmap bitmap;
        if (resourceId > 0) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), resourceId);
        } else {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cash_center_flash_light);
        }

        this.flashBitmap = bitmap;
        this.flashWidth = this.flashBitmap.getWidth();
        this.flashPaint.setFilterBitmap(true);
        this.flashPaint.setAlpha(240);
        this.flashPaint.setAntiAlias(true);
        // SRC_ATOP keeps only the highlight pixels that land on pixels the image has already
        // drawn, so transparent areas stay empty.
        this.flashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    private final void drawFlash(Canvas canvas) {
        // Example: view width 300 and highlight width 100 give a range of 400; progress 0.25 puts
        // the highlight at 0–100, and progress 1 puts it at 300–400, just past the right edge.
        this.flashBounds.right = (int)(this.flashProgress * this.flashRange);
        this.flashBounds.left = this.flashBounds.right - this.flashWidth;
        if (canvas != null) {
            canvas.drawBitmap(this.flashBitmap, null, this.flashBounds, this.flashPaint);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.flashProgress > 0.0F) {
            this.drawFlash(canvas);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.flashRange = w + this.flashWidth;
        this.flashBounds.top = 0;
        this.flashBounds.bottom = (int)(h - this.bottomInset);
    }

    public final void setFlashTranslationProgress(float progress) {
        this.flashProgress = progress;
        this.invalidate();
    }
}
