/*
 * Paints a translucent light bitmap that sweeps sideways across the image. Each
 * setFlashLightTranslate call stores a progress value and redraws. onDraw turns that progress into
 * a 50dp strip and paints the bitmap there with SRC_ATOP, so the light shows only over the image's
 * own pixels. A negative progress, which is the starting state, draws no light.
 */
package com.oblario.coin.cn.lottery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.richflower.coin.cn.R;
import com.selvivo.util.BitmapUtils;
import com.selvivo.util.DensityUtil;

public class BladeFlashImage extends AppCompatImageView {

    float     translateProgress = -1;
    private   int       viewWidth;
    private   final Bitmap    flashBitmap;
    private   final Paint     flashPaint;
    private   final Rect      flashRect = new Rect();
    private   final int flashWidth;

    public BladeFlashImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources mRes = context.getResources();
        if (!isInEditMode() && getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
        // A software layer gives the view its own bitmap, so SRC_ATOP blends with the image just
        // drawn rather than with the window behind it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        flashPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // This works out to 76 of 255, about 30% opacity.
        flashPaint.setAlpha(76 * 255 / 255);
        flashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        flashBitmap = BitmapUtils.decodeResource(mRes, R.drawable.cash_center_flash_light);
        flashWidth = DensityUtil.dpToPx(50);
    }

    private void drawFlashLight(Canvas canvas) {

        // viewWidth is the view width plus the strip width, so progress 0 puts the strip just off
        // the left edge and 1 puts it just off the right. For width 200 and strip 150, the rects
        // are -150..0 and 200..350.
        int translateLength = (int) (translateProgress * viewWidth);
        flashRect.set(translateLength - flashWidth, 0, translateLength, getHeight());
        canvas.drawBitmap(flashBitmap, null, flashRect, flashPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        if (translateProgress >= 0) {
            drawFlashLight(canvas);
        }
    }

    public void setFlashLightAlpha(float alpha) {
        // Takes a 0..1 fraction, so 0.3 becomes 76.
        flashPaint.setAlpha((int) (alpha * 255));
        invalidate();
    }

    public void setFlashLightTranslate(float translate) {
        // A value equal to flashWidth means getWidth() was 0 the last time, so the width is read
        // again until layout has happened.
        if (viewWidth == 0 || viewWidth == flashWidth) {
            viewWidth = getWidth() + flashWidth;
        }
        translateProgress = translate;
        invalidate();
    }
}
