/*
 * Sets a text size in raw pixels equal to a base size multiplied by the screen width divided by a
 * reference width, or by the screen height divided by a reference height when no reference width
 * is set. The three values come from the ScaledTextView styleable at indexes 2, 1 and 0, and
 * default to 0. Scaling is applied once, at the end of construction.
 */
package com.oblario.coin.cn.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.richflower.coin.cn.R;
import com.selvivo.util.DensityUtil;
import com.selvivo.view.TypefacedTextView;

/**
 * 按比例缩放文本大小的控件
 * 支持以参考宽度或高度为基准的自适应缩放
 */
public class ScaledTextView extends TypefacedTextView {

    private float baseTextSize;

    private float referenceWidth;

    private float referenceHeight;

    public ScaledTextView(Context context) {
        super(context);
        // No attributes are read here, so all three fields stay 0 and applyScaling leaves the text
        // size unchanged.
        applyScaling();
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the three floats by styleable index; any attribute that is missing yields 0, which
        // turns off that reference.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaledTextView);
        baseTextSize = a.getFloat(2, 0);
        referenceWidth = a.getFloat(1, 0);
        referenceHeight = a.getFloat(0, 0);
        a.recycle();
        applyScaling();
    }

    public ScaledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaledTextView);
        baseTextSize = a.getFloat(2, 0);
        referenceWidth = a.getFloat(1, 0);
        referenceHeight = a.getFloat(0, 0);
        a.recycle();
        applyScaling();
    }

    private void applyScaling() {
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        int screenHeight = DensityUtil.getScreenHeight(getContext());
        
        // A base size and at least one reference are both required; when both references are set,
        // width wins.
        if (baseTextSize > 0 && (referenceWidth > 0 || referenceHeight > 0)) {
            float scale = 0;
            if (referenceWidth > 0) {
                // 以宽度为基准缩放
                scale = (float) screenWidth / referenceWidth;
            } else if (referenceHeight > 0) {
                // 以高度为基准缩放
                scale = (float) screenHeight / referenceHeight;
            }
            
            // Example: base 14, reference width 360 and screen width 1080 give scale 3 and 42 px;
            // the PX unit means this is not multiplied again by display density.
            float scaledTextSize = baseTextSize * scale;
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
        }
    }
}
