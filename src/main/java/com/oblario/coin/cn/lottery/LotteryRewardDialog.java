/*
 * A dialog that shows a box reward amount with a rotating light behind it. initContent dismisses
 * the dialog at once unless a reward value and an activity are both present. Otherwise it shows a
 * front interstitial, wires the close and claim buttons, prints the amount and starts the
 * rotation. Closing shows an interstitial and then plays the disappear animation, whether or not
 * the ad appeared. The claim button loads a rewarded ad; when that ad closes, the confirm callback
 * runs and then the dialog disappears.
 */
package com.oblario.coin.cn.lottery;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.oblario.coin.cn.common.analytics.AdEvents;
import com.oblario.coin.cn.common.dialog.NativeAdDialog;
import com.oblario.coin.cn.common.reward.FrontShowInterstitialAdManager;
import com.oblario.coin.cn.common.reward.InterstitialAdCallbackAdapter;
import com.oblario.coin.cn.common.reward.RewardDialogInterstitialAdManager;
import com.oblario.coin.cn.common.utils.NumberFormatter;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.oblario.coin.cn.common.views.OutlineTextView;
import com.oblario.coin.cn.common.views.ScaleAnimButton;
import com.oblario.coin.cn.farm.SoundManager;
import com.oblario.coin.cn.farm.ThrottledClickListener;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LotteryRewardDialog extends NativeAdDialog {
    /**
     * Defaults to a shared no-op, so invoke needs no null check when no callback was set.
     */
    private Function0<Unit> setupAction = (Function0) NoOpAction.INSTANCE;
    private Double value;
    private ObjectAnimator rotateAnimator;

    public final void setConfirmCallback(Function0<Unit> action) {
        this.setupAction = action;
    }

    /**
     * Must be set before initContent runs, or the dialog dismisses itself.
     */
    public final void setRewardValue(Double d) {
        this.value = d;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_lottery_box_reward;
    }

    @Override
    public void initContent() {
        if (value == null || getActivity() == null) {
            dismiss();
        } else {
            FrontShowInterstitialAdManager.getInstance().showAd(getActivity());
            ViewTouchUtils.expandTouchAreaStandard(findViewById(R.id.close));
            View view = findViewById(R.id.close);
            if (view != null) {
                view.setOnClickListener(new ThrottledClickListener(new Runnable() {
                    @Override
                    public final void run() {
                        // The shown and failed callbacks both end in playDisappearAnimation, so
                        // the dialog closes even when no interstitial is available.
                        RewardDialogInterstitialAdManager.getInstance().showAd(getActivity(),
                                "cashcenter",
                                new InterstitialAdCallbackAdapter() {
                            @Override
                            public void onAdShown() {
                                playDisappearAnimation();
                            }

                            @Override
                            public void onAdFailed() {
                                playDisappearAnimation();
                            }
                        });
                    }
                }));
            }

            ScaleAnimButton scaleAnimButton = (ScaleAnimButton) findViewById(R.id.button);
            if (scaleAnimButton != null) {
                scaleAnimButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        AdEvents.events.luckyDrawBoxPopClick();

                        // The confirm callback is not called here; it runs in onRewardedAdClosed.
                        loadAd("reward");
                    }
                });
            }
            OutlineTextView outlineTextView = (OutlineTextView) findViewById(R.id.tv_value);
            if (outlineTextView != null) {
                Context context = HSApplication.getContext();
                Object[] objArr = new Object[1];
                Double d = value;
                // Formats the amount compactly and falls back to 0.0 for null, though value is
                // already non-null in this branch.
                objArr[0] = NumberFormatter.formatCompact(d != null ? d : 0.0);
                outlineTextView.setText(context.getString(R.string.plus_value, objArr));
            }
            startLightRotation();
            AdEvents.events.luckyDrawBoxPopShow();
            SoundManager.getInstance().playSound("show_reward");
        }
    }

    private final void startLightRotation() {
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(findViewById(R.id.light), "rotation",
                new float[]{0.0f, 360.0f});
        // Makes one full turn every 10 seconds. -1 repeats forever, mode 1 restarts from 0 on each
        // turn, and linear timing keeps the speed constant.
        ofFloat.setDuration(10000);
        ofFloat.setRepeatCount(-1);
        ofFloat.setRepeatMode(1);
        ofFloat.setInterpolator(new LinearInterpolator());
        ofFloat.start();
        this.rotateAnimator = ofFloat;
    }

    @Override
    protected void onRewardedAdClosed() {
        this.setupAction.invoke();
        playDisappearAnimation();
    }

    @Override
    protected void onStop() {
        // The animator repeats forever, so it is cancelled and dropped here; otherwise it keeps
        // running after the dialog stops.
        super.onStop();
        ObjectAnimator objectAnimator = rotateAnimator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        ObjectAnimator objectAnimator2 = rotateAnimator;
        if (objectAnimator2 != null) {
            objectAnimator2.removeAllListeners();
        }
        rotateAnimator = null;
    }

    public LotteryRewardDialog(Activity activity) {
        super(activity);
    }
}
