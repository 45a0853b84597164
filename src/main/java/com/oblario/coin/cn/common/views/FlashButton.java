/*
 * Paints a white light streak that sweeps across the button image every 3 seconds. init turns a
 * drawable into flashBitmap and starts a ValueAnimator whose updates move flashOffset and
 * invalidate the view. onSizeChanged scales the streak to the view height and builds an opaque
 * mask, and onDraw paints only once that mask exists and animating is set. The pressed state from
 * onTouchEvent is read at each repeat to pick the blend mode. stopFlash only clears the flag, and
 * the animator cancels itself at its next repeat.
 */
package com.oblario.coin.cn.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;
import com.selvivo.util.DensityUtil;

public class FlashButton extends AppCompatImageView {

    private Bitmap             flashBitmap;
    private float              flashOffset;
    /**
     * Horizontal distance the streak moves per sweep: twice its width plus the view width, set in
     * onSizeChanged.
     */
    private float              flashTravel;
    /**
     * Opaque, alpha-only bitmap the size of the view through which the streak is shown; nothing is
     * drawn while it is null.
     */
    private Bitmap             maskBitmap;
    private Paint              paint;
    /**
     * Blend mode for the mask pass, chosen again at each repeat: SRC_IN shows the streak, and
     * CLEAR empties the layer while pressed.
     */
    private PorterDuffXfermode xfermode;
    private boolean animating;
    private boolean pressed;
    private ValueAnimator flashAnimator;
    /**
     * -1 is ValueAnimator.INFINITE. The value is read only when startFlash builds an animator, and
     * init already builds one, so a later setRepeatCount applies only after stopFlash and then
     * startFlash.
     */
    private int     repeatCount = -1;

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlashButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Bitmap scaleBitmap(@NonNull Bitmap bitmap, int width, int height) {
        int    oldWidth    = bitmap.getWidth() > 0 ? bitmap.getWidth() : 1;
        int    oldHeight   = bitmap.getHeight() > 0 ? bitmap.getHeight() : 1;
        float scaleWidth  = ((float) width) / oldWidth;
        float scaleHeight = ((float) height) / oldHeight;
        Matrix matrix     = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap.Config bitmapConfig;
        // getOpacity returns PixelFormat.OPAQUE (-1) for fully opaque drawables, which can use
        // RGB_565; anything else needs an alpha channel.
        if (drawable.getOpacity() != -1) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        } else {
            bitmapConfig = Bitmap.Config.RGB_565;
        }
        return drawableToBitmap(drawable, bitmapConfig);
    }

    private Bitmap drawableToBitmap(@NonNull Drawable drawable, Bitmap.Config config) {
        if ((drawable instanceof BitmapDrawable) && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        final int width  = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        int       bpp    = 4;
        switch (config) {
            case ALPHA_8:
                bpp = 1;
                break;
            case RGB_565:
            case ARGB_4444:
                bpp = 2;
                break;
            default:
                bpp = 4;
        }
        // Debug builds refuse bitmaps over 1 MiB; with ARGB_8888 at 4 bytes per pixel, the limit
        // is 262144 pixels, e.g. 512 × 512.
        if (HSApplication.isDebugging && width * height > (1024 * 1024) / bpp) {
            throw new OutOfMemoryError("创建Bitmap大小最好不要超过1M!");
        }
        Bitmap bitmap = Bitmap
                .createBitmap(width <= 0 ? 1 : width, height <= 0 ? 1 : height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void init(Context context) {
        flashBitmap = toBitmap(context.getResources().getDrawable(R.drawable.cash_center_flash_light));
        // Starting one full streak width to the left keeps the streak off the view until the first
        // update.
        flashOffset = -flashBitmap.getWidth();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        setRepeatCount(repeatCount);
        startFlash();
    }

    public void startFlash() {
        if (animating) {
            return;
        }
        animating = true;
        if (flashAnimator != null) {
            flashAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The flash sweeps across only during the first part of each cycle
                if (animation.getAnimatedFraction() < 0.31034482F) {
                    // The two constants multiply to about 1. At the cutoff the offset reaches
                    // -width + flashTravel, which is width + view width, past the right edge. The
                    // sweep therefore fills about 930 ms of each 3000 ms cycle, and the streak
                    // stays out of sight for the rest.
                    FlashButton.this.flashOffset =
                            -FlashButton.this.flashBitmap.getWidth()
                                    + FlashButton.this.flashTravel
                                    * animation.getAnimatedFraction()
                                    * 3.2222223F;
                    FlashButton.this.invalidate();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(final Animator animation) {
                if (!FlashButton.this.animating) {
                    // The cancel is posted to run after this repeat callback returns, rather than
                    // being called from inside it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            animation.cancel();
                        }
                    });
                    return;
                }

                // The pressed state is sampled only here, once per cycle, so a press changes the
                // streak from the next repeat on.
                xfermode = new PorterDuffXfermode(pressed ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC_IN);
            }
        });
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(3000).setInterpolator(new LinearInterpolator());
        animator.start();
        flashAnimator = animator;
    }

    /**
     * onDraw stops painting at once, while the animator keeps running until its next repeat
     * boundary.
     */
    public void stopFlash() {
        animating = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFlash();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskBitmap != null && animating) {
            // The layer holds the streak and mask so that blending does not touch the image drawn
            // by super.onDraw until the layer is merged back.
            int saveCount = canvas
                    .saveLayer(0.0f, 0.0f, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(flashBitmap, flashOffset, 0.0f, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
            // The xfermode must be cleared before restoreToCount, because the same paint merges
            // the layer back onto the image.
            paint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sizes below 1 px, wider than the screen or taller than 100 dp are ignored, leaving the
        // previous streak and mask in place.
        if (w <= 0 || h <= 0 || w > DensityUtil.getScreenWidth(getContext()) || h > DensityUtil
                .dpToPx(100.0F)) {
            return;
        }
        float scale = ((float) h) / (float) flashBitmap.getHeight();
        // Scaling the streak up more than five times is refused; e.g. a 20 px streak on a 120 px
        // tall view gives 6 and is skipped.
        if (scale > 5.0f) {
            return;
        }
        flashBitmap = scaleBitmap(flashBitmap, (int) (((float) flashBitmap.getWidth()) * scale), h);
        flashTravel = (float) (flashBitmap.getWidth() * 2 + w);
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        new Canvas(maskBitmap).drawRect(new RectF(0.0f, 0.0f, (float) w, (float) h), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
