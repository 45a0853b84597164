/*
 * Bug-killing dialog that gives diamonds for watching a rewarded ad, limited by a configured daily
 * count of "clean_bug" actions. initContent wires the close button through an interstitial and
 * arms the reward button only while uses remain; when the rewarded ad closes, the action is
 * recorded, diamonds are added and the game manager is told a bug was killed. Opening the dialog
 * also tries a front interstitial.
 */
package com.oblario.coin.cn.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.dialog.NativeAdDialog;
import com.oblario.coin.cn.common.reward.FrontShowInterstitialAdManager;
import com.oblario.coin.cn.common.reward.InterstitialAdCallbackAdapter;
import com.oblario.coin.cn.common.reward.RewardDialogInterstitialAdManager;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.oblario.coin.cn.game.GameManager;
import com.oblario.coin.cn.profile.UserManager;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;

/**
 * Bug dialog
 */
public final class KillBugDialog extends NativeAdDialog {
    private final void updateTips() {
        int total = ConfigManager.INSTANCE.getCleanBugLimit();
        int actionCount = ActionCountManager.INSTANCE.getActionCount("clean_bug");
        // Remaining uses are the clean-bug limit minus the recorded count, for example limit 3 and
        // 3 done gives 0, which shows 0 and leaves the button without a listener.
        int leftCount = total - actionCount;

        TextView textView = findViewById(R.id.tips);
        if (textView != null) {
            textView.setText(HSApplication.getContext().getString(R.string.task_left_count, leftCount));
        }

        if (leftCount > 0) {
            View button = findViewById(R.id.button);
            if (button != null) {
                button.setOnClickListener(v -> {
                    EventTracker.trackEvent("Insect_Click");
                    loadAd("reward");
                });
            }
        }
    }

    @Override
    protected void onRewardedAdClosed() {
        // The action is recorded before any diamonds are granted, so the count already includes
        // this use when the reward dialog appears.
        showLoading();

        ActionCountManager.INSTANCE.recordAction("clean_bug");

        int bugReward = ConfigManager.INSTANCE.getCleanBugReward();
        UserManager.INSTANCE.addDiamond(bugReward);
        RewardDialog.Companion.show(getActivity(), "diamond", bugReward);
        // Notifies the game after the reward is granted so it can react to the killed bug.
        GameManager.INSTANCE.notifyKillBug();

        playDisappearAnimation();
    }


    @Override
    public String getType() {
        return "insect";
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_kill_bug;
    }


    public KillBugDialog(Activity activity) {
        super(activity);
    }


    @Override
    public void initContent() {
        EventTracker.trackEvent("Insect_Alert_Show");

        View close = findViewById(R.id.close);
        if (close != null) {
            // Closing shows the "clean_bug" interstitial and plays the disappear animation whether
            // that ad is shown or fails.
            close.setOnClickListener(v ->
                    RewardDialogInterstitialAdManager.getInstance().showAd(getActivity(),
                            "clean_bug", new InterstitialAdCallbackAdapter() {
                                @Override
                                public void onAdShown() {
                                    playDisappearAnimation();
                                }

                                @Override
                                public void onAdFailed() {
                                    playDisappearAnimation();
                                }
                            }));
        }

        ViewTouchUtils.setPressAnimation(findViewById(R.id.close));
        ViewTouchUtils.setPressAnimation(findViewById(R.id.button));
        updateTips();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the dialog starts, trying the front interstitial again on every opening.
        FrontShowInterstitialAdManager.getInstance().showAd(getActivity());
    }

}
