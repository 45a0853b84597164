package com.selvivo.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selvivo.util.Fonts;

/**
 * A text view in the app's custom font.
 */
public class TypefacedTextView extends AppCompatTextView {

    public TypefacedTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    private void applyTypeface() {
        if (!isInEditMode()) {
            setTypeface(Fonts.getTypeface(Fonts.FontType.CUSTOM_FONT_REGULAR));
        }
    }
}
