/*
 * Dialog shown when an order is finished: it claims the order reward as soon as its content is
 * built, without any rewarded ad, and shows the result in red packet text. The claim callback
 * converts the server amount with the configured exchange rate and refreshes the user, while the
 * button sends the user to withdrawal and closes the dialog.
 */
package com.oblario.coin.cn.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.dialog.NativeAdDialog;
import com.oblario.coin.cn.common.utils.DecimalUtils;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.oblario.coin.cn.farm.SoundManager;
import com.oblario.coin.cn.order.OrderManager;
import com.oblario.coin.cn.profile.UserManager;
import com.oblario.coin.cn.profile.WithdrawHelper;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;

/**
 * Dialog shown for a finished order, with its red packet reward.
 */
public final class OrderRewardDialog extends NativeAdDialog {

    private void claimOrderReward() {
        showLoading();
        // Adapts the claim result to the one-argument Kotlin function type that
        // OrderManager.claimReward takes; super(1) declares that arity.
        final class RewardCallback extends Lambda implements Function1 {
            RewardCallback() {
                super(1);
            }

            public final void onReward(double redPacket) {
                hideLoading();
                // A negative amount only hides the loading, leaving the reward text as the layout
                // set it and the user not refreshed.
                if (redPacket >= 0) {
                    TextView textView = findViewById(R.id.text_reward);
                    if (textView != null) {
                        textView.setText(HSApplication.getContext()
                                .getString(R.string.order_reward_tips, DecimalUtils.formatTwoDecimals(redPacket / ConfigManager.INSTANCE.getExchangeRate())));
                    }

                    UserManager.INSTANCE.refreshUser();
                }
            }

            @Override
            public Object invoke(Object redPacket) {
                onReward(((Number) redPacket).doubleValue());
                return Unit.INSTANCE;
            }
        }
        OrderManager.INSTANCE.claimReward(new RewardCallback());
    }

    @Override
    protected void onRewardedAdClosed() {
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_order_reward;
    }


    @Override
    public void initContent() {
        ViewTouchUtils.setPressAnimation(findViewById(R.id.close));
        ViewTouchUtils.setPressAnimation(findViewById(R.id.button));

        TextView content = findViewById(R.id.content);
        if (content != null) {
            content.setText(HSApplication.getContext().getString(R.string.congratulation_finish_order,
                    OrderManager.INSTANCE.getCurrentDisplayName()));
        }

        // The claim starts while the dialog is being built, before the buttons get their
        // listeners, and shows loading until the callback runs.
        claimOrderReward();

        View close = findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(v -> playDisappearAnimation());
        }

        View button = findViewById(R.id.button);
        if (button != null) {
            button.setOnClickListener(v -> {
                // Opens withdrawal with the "redpacket" source first, then closes the dialog and
                // logs the click.
                WithdrawHelper.launchWithdraw(HSApplication.getContext(), "redpacket");
                playDisappearAnimation();
                EventTracker.trackEvent("Book_Reward_Click");
            });
        }
        // The show event and sound are triggered every time the content is built.
        EventTracker.trackEvent("Book_Reward_Show");
        SoundManager.getInstance().playSound("show_reward");
    }

    public OrderRewardDialog(Activity activity) {
        super(activity);
    }
}
