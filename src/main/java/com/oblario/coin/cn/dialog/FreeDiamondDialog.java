package com.oblario.coin.cn.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.dialog.NativeAdDialog;
import com.oblario.coin.cn.common.reward.FrontShowInterstitialAdManager;
import com.oblario.coin.cn.common.reward.InterstitialAdCallbackAdapter;
import com.oblario.coin.cn.common.reward.RewardDialogInterstitialAdManager;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.oblario.coin.cn.profile.UserManager;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;

/**
 * Free diamond dialog that lets the user watch a rewarded ad for diamonds a limited number of
 * times. initContent fills in the reward value and remaining count and only arms the button while
 * uses remain; the ad close callback grants the diamonds and records the action, which raises the
 * count used for the next remaining figure. Opening the dialog also tries a front interstitial,
 * and closing it goes through another interstitial first.
 */
public final class FreeDiamondDialog extends NativeAdDialog {

    private void updateTaskTips() {
        int total = ConfigManager.INSTANCE.getFreeDiamondLimit();
        int actionCount = ActionCountManager.INSTANCE.getActionCount("watch_video_for_diamond");
        // Remaining uses are the configured limit minus the recorded count, for example limit 5
        // and 2 watched gives 3; the number is shown as it is, even when zero or below.
        int leftCount = total - actionCount;

        String tips = HSApplication.getContext().getString(R.string.task_left_count, leftCount);
        Intrinsics.checkNotNullExpressionValue((Object) tips, "HSApplication.getContext…sk_left_count, leftCount)");

        TextView tipsView = findViewById(R.id.tips);
        if (tipsView != null) {
            tipsView.setText(tips);
        }

        // With no uses left the button keeps its press animation but gets no click listener, so it
        // does nothing.
        if (leftCount > 0) {
            View buttonView = findViewById(R.id.button);
            if (buttonView != null) {
                buttonView.setOnClickListener(v -> {
                    EventTracker.trackEvent("Diamond_Click");
                    requestAdReward();
                });
            }
        }
    }

    private void requestAdReward() {
        loadAd("reward");
    }

    private void claimDiamondReward() {
        // Diamonds are added locally with the configured amount before the reward dialog shows it,
        // and the action is recorded last.
        EventTracker.trackEvent("Diamond_Success");

        int value = ConfigManager.INSTANCE.getFreeDiamondReward();
        UserManager.INSTANCE.addDiamond(value);

        RewardDialog.Companion.show(getActivity(), "diamond", value);

        playDisappearAnimation();
        ActionCountManager.INSTANCE.recordAction("watch_video_for_diamond");
    }

    @Override
    protected void onRewardedAdClosed() {
        claimDiamondReward();
    }

    @Override
    public String getType() {
        return "diamond";
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_free_diamond;
    }

    public FreeDiamondDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void initContent() {
        EventTracker.trackEvent("Diamond_Alert_Show");

        ViewTouchUtils.setPressAnimation(findViewById(R.id.button));
        ViewTouchUtils.setPressAnimation(findViewById(R.id.close));

        View close = findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener((View.OnClickListener) v -> {
                // The dialog is closed both when the "large_diamond" interstitial shows and when
                // it fails, so closing never waits on a successful ad.
                RewardDialogInterstitialAdManager.getInstance().showAd(getActivity(),
                        "large_diamond", new InterstitialAdCallbackAdapter() {
                            @Override
                            public void onAdShown() {
                                playDisappearAnimation();
                            }

                            @Override
                            public void onAdFailed() {
                                playDisappearAnimation();
                            }
                        });
            });
        }

        TextView textValue = findViewById(R.id.text_value);
        if (textValue != null) {
            textValue.setText(HSApplication.getContext().getString(R.string.reward_dialog_value,
                    ConfigManager.INSTANCE.getFreeDiamondReward()));
        }
        updateTaskTips();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the dialog starts, so reopening it tries the front interstitial again.
        FrontShowInterstitialAdManager.getInstance().showAd(getActivity());
    }
}
