/*
 * Withdrawal success dialog showing the amount in yuan and a tips line. The static show() goes
 * through the shared Factory, which builds the dialog, sets amount and tips, then calls show().
 * The close icon and the main button both only play the dismiss animation.
 */
package com.oblario.coin.cn.profile;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.common.dialog.BaseDialog;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;

public final class WithdrawSuccessDialog extends BaseDialog {
    /**
     * Set by the Factory before show(); tips stays an empty string unless setTips is called.
     */
    private double amount;
    private String tips = "";

    public final void setAmount(double amount) {
        this.amount = amount;
    }

    public final void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Returns null and shows nothing when the activity is null.
     */
    public static final WithdrawSuccessDialog show(Activity activity, double amount, String tips){
        return factory.create(activity, amount, tips);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_withdraw_cuccess;
    }

    @Override
    public void initContent() {
        TextView amount = (TextView) findViewById(R.id.tv_withdraw_amount);
        if (amount != null) {
            // The double is printed with String.valueOf, so 5.0 shows as "5.0" before the yuan
            // suffix, and 0.3 as "0.3".
            amount.setText(String.valueOf(this.amount) + HSApplication.getContext().getString(R.string.yuan));
        }
        TextView tips = (TextView) findViewById(R.id.tv_tips);
        if (tips != null) {
            tips.setText(this.tips);
        }

        View view = findViewById(R.id.iv_close);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    playDisappearAnimation();
                }
            });
        }

        View btn = findViewById(R.id.btn);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    playDisappearAnimation();
                }
            });
        }
    }

    public WithdrawSuccessDialog(Activity activity) {
        super(activity);
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Amount and tips are set before show() is called on the new dialog.
         */
        public final WithdrawSuccessDialog create(Activity activity, double amount, String tips) {
            if (activity != null) {
                WithdrawSuccessDialog dialog = new WithdrawSuccessDialog(activity);
                dialog.setAmount(amount);
                dialog.setTips(tips);
                dialog.show();
                return dialog;
            } else {
                return null;
            }
        }
    }

    /**
     * Single shared Factory instance behind the static show().
     */
    public final static Factory factory = new Factory();
}
