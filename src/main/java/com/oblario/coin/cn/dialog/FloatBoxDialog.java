/*
 * Float box dialog that only grants its reward after a rewarded ad: the button loads a "reward"
 * ad, and when that ad closes the base class calls onRewardedAdClosed, which asks the server to
 * claim the float box task. The reward value is drawn at random from the float box config, while
 * the amount shown afterwards is the one the server callback returns.
 */
package com.oblario.coin.cn.dialog;

import android.app.Activity;
import android.view.View;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.random.Random;

import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.dialog.NativeAdDialog;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.oblario.coin.cn.game.GameManager;
import com.oblario.coin.cn.profile.UserManager;
import com.richflower.coin.cn.R;

/**
 * The dialog of the float box, which grants a random reward.
 */
public final class FloatBoxDialog extends NativeAdDialog {
    private final void requestFloatBoxReward() {
        // Loading is shown before the config is read; when the float box config is null no claim
        // is made.
        showLoading();
        ConfigData.ClientConfigBean.FloatBoxBean floatBoxBean = ConfigManager.INSTANCE.getFloatBox();
        if (floatBoxBean != null) {
            // nextInt excludes its upper bound, so the +1 makes the maximum reachable; with min 10
            // and max 50 any value from 10 to 50 can be drawn.
            int number = Random.Default.nextInt(floatBoxBean.min_reward_value, floatBoxBean.max_reward_value + 1);
            // Adapts the claim result to the two-argument Kotlin function type that claimTask
            // takes; super(2) declares that arity.
            final class RewardCallback extends Lambda implements Function2 {

                RewardCallback() {
                    super(2);
                }

                public final void onReward(String type, double amount) {
                    Intrinsics.checkNotNullParameter(type, "type");
                    // A non-negative amount is a success and opens the reward dialog; a negative
                    // amount is treated as a network error, shown as a toast, and the dialog
                    // closes either way.
                    if (amount >= 0) {
                        RewardDialog.Companion.show(getActivity(), type, amount);
                        dismiss();

                        GameManager.INSTANCE.notifyFloatBoxReward();
                    } else {
                        com.selvivo.util.Toaster.showRes(R.string.tips_network_error);
                        dismiss();
                    }
                }

                @Override
                public Object invoke(Object type, Object amount) {
                    // Unboxes the generic arguments into the typed handler and returns Unit as a
                    // Kotlin function must.
                    onReward((String) type, ((Number) amount).doubleValue());
                    return Unit.INSTANCE;
                }
            }
            UserManager.INSTANCE.claimTask(floatBoxBean.task_name, floatBoxBean.reward_type,
                    number, new RewardCallback());
        }
    }

    @Override
    protected void onRewardedAdClosed() {
        requestFloatBoxReward();
    }


    @Override
    public String getType() {
        return "floatbox";
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_float_box;
    }

    public FloatBoxDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void initContent() {
        ViewTouchUtils.setPressAnimation(findViewById(R.id.close));
        ViewTouchUtils.setPressAnimation(findViewById(R.id.button));

        View close = findViewById(R.id.close);
        if (close != null) {
            // Closing plays the disappear animation without any ad or reward.
            close.setOnClickListener(v -> playDisappearAnimation());
        }

        View button = findViewById(R.id.button);
        if (button != null) {
            button.setOnClickListener(v -> loadAd("reward"));
        }
    }
}
