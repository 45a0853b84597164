/*
 * A tappable quick-withdraw amount tile, like the plain amount tile but with an extra label
 * showing a remaining-times count. The selected flag starts true and is set false only by
 * setDisabled. setDisabled greys the tile, appends a suffix, and hides both the count and
 * return-coin labels, after which setSelectedStyle and setNormalStyle do nothing. Unlike the other
 * tile, this class does not expose the flag.
 */
package com.oblario.coin.cn.profile;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;
import com.selvivo.util.DensityUtil;

public class WithdrawMoneyQuicklyItemView extends RelativeLayout {

    private TextView amountText;
    private TextView returnCoinText;
    private TextView lastTimesCount;
    private View background;

    /**
     * Only setDisabled clears this flag, and nothing outside the class can read it. It serves only
     * to stop the two style methods from restyling a disabled tile.
     */
    private boolean selected = true;

    public WithdrawMoneyQuicklyItemView(Context context) {
        this(context, null);
    }

    public WithdrawMoneyQuicklyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WithdrawMoneyQuicklyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view before initViews looks up its children, so the
        // lookups must come after the inflation.
        LayoutInflater.from(context).inflate(R.layout.withdraw_quickly_amount_item, this);
        initViews();
    }

    private void initViews() {
        amountText = findViewById(R.id.tv_money);
        background = findViewById(R.id.bg_amount);
        returnCoinText = findViewById(R.id.return_coin_text);
        lastTimesCount = findViewById(R.id.last_times_count);
    }

    /**
     * Each call appends the suffix to the current text again, and the span applied by setText is
     * lost because toString drops it. Calling setButtonClickListener after this method would make
     * the background clickable again, since View.setOnClickListener sets clickable. Text size 14
     * is in sp.
     */
    public void setDisabled() {
        String text = amountText.getText().toString();
        amountText.setText(String.format("%s%s", text, HSApplication.getContext().getString(R.string.withdraw_amount_money_toke)));
        amountText.setTextColor(Color.parseColor("#ABB7AB"));
        amountText.setTextSize(14);
        background.setBackgroundResource(R.drawable.withdraw_new_amount_bg_disable);
        background.setClickable(false);
        // The count label is always hidden when the tile is disabled. The return-coin label is
        // hidden only if it is currently visible.
        lastTimesCount.setVisibility(View.GONE);
        if (returnCoinText.getVisibility() == View.VISIBLE) {
            returnCoinText.setVisibility(View.GONE);
        }
        selected = false;
    }

    /**
     * Does nothing once the tile is disabled, so a disabled tile keeps its grey look even when it
     * is picked.
     */
    public void setSelectedStyle() {
        if (selected) {
            background.setBackgroundResource(R.drawable.withdraw_new_amount_bg_select);
            amountText.setTextColor(Color.parseColor("#FFFFFF"));
            returnCoinText.setTextColor(Color.parseColor("#FFFEF3"));
        }
    }

    /**
     * Restores the unselected colours and background only while the tile is still enabled.
     */
    public void setNormalStyle() {
        if (selected) {
            background.setBackgroundResource(R.drawable.withdraw_new_amount_bg_normal);
            amountText.setTextColor(Color.parseColor("#19850F"));
            returnCoinText.setTextColor(Color.parseColor("#73B76D"));
        }
    }

    /**
     * The listener goes on the background view, the same view setDisabled makes unclickable.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        background.setOnClickListener(listener);
    }

    /**
     * Formats the count into the withdraw_quickly_deposit_count string resource. A later
     * setDisabled hides this label regardless of its value.
     */
    public void setLastTimesCount(int count) {
        lastTimesCount.setText(String.format(HSApplication.getContext().getString(R.string.withdraw_quickly_deposit_count), count));
    }

    public void setReturnCoinText(String text) {
        returnCoinText.setText(text);
    }

    /**
     * The text must be non-empty, because the span covers only the last character, from length-1
     * to length. For example, "5.0X" gives "X" an absolute size of 12dp, converted to pixels. An
     * empty string makes the span start at -1, and setSpan throws.
     */
    public void setText(String text) {
        SpannableString spannableString = new SpannableString(text);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtil.dpToPx(12.0F));
        spannableString.setSpan(sizeSpan, text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        amountText.setText(spannableString);
    }

}
