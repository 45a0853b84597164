/*
 * Runs an animated lottery wheel. After inflation it binds its child views and loads images. While
 * attached it repeats an idle loop that shows a guide hand every 3.24 s and plays an inflated
 * animator set, whose animated values reach the @Keep setters below. beginSpin stops that loop,
 * pulses the button and plays a 1040 ms spin-up; the spin-up then starts 1000 ms laps that repeat
 * until prepareSpin or requestStop sets finishing. The settle turns the wheel onto the reward
 * sector and, if a reward is pending, plays a Lottie end animation that reports the result to the
 * SpinEndListener and restarts the idle loop.
 */
package com.oblario.coin.cn.lottery;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.profile.UserManager;
import com.oblario.coin.cn.switches.OptSwitch;
import com.richflower.coin.cn.R;
import com.selvivo.util.DensityUtil;
import com.selvivo.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class LotterySpinView extends ConstraintLayout {

    private static final String TAG = "LotterySpinView";

    private View blurredImage;
    private ViewGroup wheelContainer;
    private TextView remainingTimesText;
    private FrameLayout blueGranuleContainer;
    private ImageView firstLight;
    private ImageView secondLight;
    private ImageView blueImage;
    private View pointer;
    /**
     * Its background shows the regular, ad or waiting face, and its flash light is driven by the
     * highlight setters below.
     */
    private BladeFlashImage spinButton;
    private ViewGroup spinButtonContainer;
    private LottieAnimationView endAnimation;
    private SpinEndListener callback;
    /**
     * Created on the constructing thread's looper, it carries only the delayed idle re-check, so
     * every removeCallbacksAndMessages(null) on it ends the idle loop.
     */
    private final Handler handler = new Handler();
    /**
     * Static, so it is shared by all instances: set when a spin starts and cleared once the end
     * animation has faded, when a stop is requested or when the settle is cancelled.
     */
    public static boolean spinning = false;
    private ImageView ring;
    /**
     * 0 or 1 picks a spin button background in updateButtonBackground; other values leave the
     * background unchanged.
     */
    private int states = 0;

    /**
     * The spin-up set is rebuilt on every spin; the end animation's cancel path compares against
     * it to tell whether a newer spin has started.
     */
    private AnimatorSet stopAnimator;
    /**
     * Inflated in onAttachedToWindow and rebuilt on each re-attach; it is null before the first
     * attach.
     */
    private AnimatorSet driveAnimator;
    private AnimatorSet pulseAnimator;
    /**
     * The current constant-speed lap, set to null once the settle takes over.
     */
    private AnimatorSet spinAnimator;
    private AnimatorSet settleAnimator;

    private boolean attached;
    /**
     * True from prepareSpin until the next beginSpin or requestStop; while it is set, the settle
     * ends in the end animation instead of restarting the idle loop.
     */
    private boolean pendingReward;
    /**
     * Read at the end of each 1000 ms lap: false keeps the wheel looping, true hands over to the
     * settle.
     */
    private boolean finishing;
    private String rewardType;
    private double rewardValue;
    /**
     * 1-based sector to stop under the pointer; it is also passed back through onSpinEnd.
     */
    private int rewardIndex;
    private int remainingTimes;
    /**
     * maxTimes minus remainingTimes is the number of spins already used, which isAdTurn compares
     * with rewardIndexes.
     */
    private int maxTimes;
    private int coinBalance;
    private View.OnClickListener startClickListener;
    private AnimatorListenerAdapter endListener;
    private ImageView blurredBlueImage;
    private ImageView guideHand;
    /**
     * 1-based spin numbers on which the ad button replaces the remaining count.
     */
    private List<Integer> rewardIndexes;

    private final LinearInterpolator linearInterpolator = new LinearInterpolator();
    /**
     * Cubic Bézier easing curves given as (x1, y1, x2, y2). This one speeds up for the spin-up,
     * the next slows to a stop for the settle, and the last two shape the guide keyframes.
     */
    private final Interpolator accelerateInterpolator = PathInterpolatorCompat.create(0.55f, 0.055f, 0.675f, 0.19f);
    private final Interpolator decelerateInterpolator = PathInterpolatorCompat.create(0.215f, 0.61f, 0.355f, 1f);
    private final Interpolator standardInterpolator = PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f);
    private final Interpolator easeOutInterpolator = PathInterpolatorCompat.create(0f, 0f, 0.7f, 1f);
    private final Interpolator easeInInterpolator = PathInterpolatorCompat.create(0.3f, 0f, 1f, 1f);

    public LotterySpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Refreshes the counter and button from the remainingTimes that prepareSpin computed, then
     * reports the reward unless shouldRefresh is set. The only caller in this class passes false,
     * so a callback must be set by then.
     */
    private void notifySpinEnd(String rewardType, double rewardValue,
                               int coinsBalance, boolean shouldRefresh) {
        updateRemainingTimes(remainingTimes);
        if (!shouldRefresh) {
            callback.onSpinEnd(rewardType, rewardValue, coinsBalance, rewardIndex);
        }
    }

    /**
     * Shows the Lottie view at full opacity and attaches a listener. Both the end path and the
     * cancel path fade the view out over 200 ms and report the result at once, then do their
     * cleanup 200 ms later, after the fade.
     */
    private void playEndAnimation(final String rewardType,
                                  final double rewardValue,
                                  final int coinsBalance,
                                  final boolean shouldRefresh) {
        endAnimation.setVisibility(VISIBLE);
        endAnimation.setAlpha(1f);
        endListener = new AnimatorListenerAdapter() {

            // Runs 200 ms after the end so spinning is cleared only once the fade is done;
            // detaching the listener keeps it from firing on a later play.
            private void finishSpin() {
                spinning = false;
                scheduleIdleCheck();
                endAnimation.removeAnimatorListener(endListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                endAnimation.animate().alpha(0f).setDuration(200);
                notifySpinEnd(rewardType, rewardValue, coinsBalance, shouldRefresh);
                // Posted on the view's own queue, not on handler, so the handler clears in
                // scheduleIdleCheck and startPulse do not drop it. spinning stays true until the
                // 200 ms fade has ended, and stays set if a new spin has begun meanwhile.
                final AnimatorSet current = stopAnimator;
                postDelayed(()-> {
                    if (stopAnimator == current) {
                        spinning = false;
                        scheduleIdleCheck();
                    }
                    endAnimation.removeAnimatorListener(endListener);
                }, 200);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                endAnimation.animate().alpha(0f).setDuration(200);
                notifySpinEnd(rewardType, rewardValue, coinsBalance, shouldRefresh);
                postDelayed(()-> finishSpin(), 200);
            }
        };
        endAnimation.addAnimatorListener(endListener);
        endAnimation.playAnimation();
    }

    /**
     * maxTimes minus remaining counts the spins already used, so index n marks the n-th spin. With
     * maxTimes 10 and remaining 8, two spins are used and an index of 3 returns true.
     * rewardIndexes must have been set through setRewardIndexes first.
     */
    private boolean isAdTurn(int remaining) {
        for (int index : rewardIndexes) {
            if (maxTimes - remaining == (index -1)) {
                return true;
            }
        }
        return false;
    }

    private void updateButtonBackground(int states) {
        switch (states) {
            case 0:
                spinButton.setBackgroundResource(R.drawable.cash_center_spin_button_content);
                break;
            case 1:
                spinButton.setBackgroundResource(R.drawable.cash_center_spin_button_content_wait_reward_no);
                break;
            default:
                break;
        }

    }

    /**
     * Squeezes the button container to 0.9 in 240 ms and springs it back to 1 in 200 ms; the set
     * is built on first use and reused. Clearing the handler drops the pending idle re-check, so
     * no guide is scheduled while the wheel turns.
     */
    private void startPulse() {

        if (pulseAnimator == null) {
            pulseAnimator = new AnimatorSet();
            ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(spinButtonContainer, "scaleX", 0.9f);
            scaleX1.setDuration(240).setInterpolator(standardInterpolator);
            ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(spinButtonContainer, "scaleY", 0.9f);
            scaleY1.setDuration(240).setInterpolator(standardInterpolator);
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(spinButtonContainer, "scaleX", 1f);
            scaleX2.setDuration(200).setInterpolator(standardInterpolator);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(spinButtonContainer, "scaleY", 1f);
            scaleY2.setDuration(200).setInterpolator(standardInterpolator);
            // Both scale-backs are chained after scaleX1, so they start together once the squeeze
            // ends.
            pulseAnimator.play(scaleX1).with(scaleY1).before(scaleX2).before(scaleY2);
        }
        handler.removeCallbacksAndMessages(null);
        pulseAnimator.start();
    }

    /**
     * Runs one lap at constant speed: 990 degrees in 1000 ms for the wheel, 60 for each granule
     * layer and 990 over 1040 ms for the first light. Every target is relative to the current
     * rotation, so laps join without a jump. The end listener decides between another lap and the
     * settle, so a result or stop takes effect only at a lap boundary.
     */
    private void startSpinning() {
        spinAnimator = new AnimatorSet();
        ObjectAnimator rotation = ObjectAnimator.ofFloat(wheelContainer, "rotation", wheelContainer.getRotation() + 990f);
        rotation.setDuration(1000).setInterpolator(linearInterpolator);

        ObjectAnimator blurredImageRotation = ObjectAnimator.ofFloat(blurredBlueImage, "rotation", blurredBlueImage.getRotation() + 60f);
        blurredImageRotation.setDuration(1000).setInterpolator(linearInterpolator);

        ObjectAnimator blueImageRotation = ObjectAnimator.ofFloat(blueImage, "rotation", blueImage.getRotation() + 60f);
        blueImageRotation.setDuration(1000).setInterpolator(linearInterpolator);

        ObjectAnimator lightRotation = ObjectAnimator.ofFloat(firstLight, "rotation", firstLight.getRotation() + 990f);
        lightRotation.setDuration(1040).setInterpolator(linearInterpolator);

        spinAnimator.playTogether(rotation, blurredImageRotation, blueImageRotation, lightRotation);
        spinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // finishing is set by prepareSpin or requestStop; until then each lap builds a
                // fresh set for the next one.
                if (finishing) {
                    startSettle();

                    if(spinAnimator != null) {
                        spinAnimator.removeAllListeners();
                        spinAnimator = null;
                    }
                } else {
                    startSpinning();

                }
            }
        });
        spinAnimator.start();
    }

    /**
     * Turns the wheel by a whole number of 45 degree sectors so that sector rewardIndex ends under
     * the pointer. At the same time it fades the blur layers, returns the pointer to scale 1, and
     * slows the granule layers and the light on the same decelerating curve.
     */
    private void startSettle() {
        settleAnimator = new AnimatorSet();
        float currentRotation = wheelContainer.getRotation();
        // Rotate on so that the reward sector stops under the pointer (8 sectors of 45 degrees)
        int num = Float.valueOf(currentRotation / 45).intValue() % 8;
        // The spin-up adds 540 and each lap adds 990, both multiples of 45, so a wheel that starts
        // on a multiple of 45 stays on one. Its final angle mod 360 is then 360 - 45 *
        // (rewardIndex - 1), whatever num was. Example: rotation 1530 gives num 34 % 8 = 2; with
        // rewardIndex 3 this is 45 * 4 + 360 = 540, ending at 2070, which is 270 mod 360.
        float endRotation = 45 * (8 - num - (rewardIndex - 1)) + 360;
        // A negative sector count would turn the wheel less than a full lap, so one more lap is
        // added. Example: num 7 with rewardIndex 4 gives 45 * -2 + 360 = 270, which is raised to
        // 630. For rewardIndex 1 to 8 the result lies between 360 and 720 degrees.
        if (endRotation < 360) {
            endRotation += 360;
        }
        // 5 ms per degree, so a 540 degree settle lasts 2700 ms, and the 360 to 720 range gives
        // 1.8 to 3.6 s.
        long duration = Float.valueOf(5f * endRotation).longValue();
        // The granule layers turn a sixth of the wheel's distance, 90 degrees for a 540 degree
        // settle.
        float continueRotateDegree = endRotation / 6f;
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(blurredImage, "alpha", 0f).setDuration(1000);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(blueGranuleContainer, "alpha", 0f).setDuration(1000);
        ObjectAnimator pointerScaleX = ObjectAnimator.ofFloat(pointer, "scaleX", 1f);
        // The pointer, enlarged to 1.3 during the spin-up, shrinks back after a 1160 ms delay.
        pointerScaleX.setDuration(320).setStartDelay(320 + 240 + 480 + 120);
        ObjectAnimator pointerScaleY = ObjectAnimator.ofFloat(pointer, "scaleY", 1f);
        pointerScaleY.setDuration(200).setStartDelay(320 + 240 + 480 + 120);
        ObjectAnimator wheelRotation = ObjectAnimator.ofFloat(wheelContainer, "rotation", wheelContainer.getRotation() + endRotation);
        wheelRotation.setDuration(duration).setInterpolator(decelerateInterpolator);
        ObjectAnimator blurredImageRotation = ObjectAnimator.ofFloat(blurredBlueImage, "rotation", blurredBlueImage.getRotation() + continueRotateDegree);
        blurredImageRotation.setDuration(duration).setInterpolator(decelerateInterpolator);
        ObjectAnimator blueImageRotation = ObjectAnimator.ofFloat(blueImage, "rotation", blueImage.getRotation() + continueRotateDegree);
        blueImageRotation.setDuration(duration).setInterpolator(decelerateInterpolator);
        ObjectAnimator lightRotation = ObjectAnimator.ofFloat(firstLight, "rotation", firstLight.getRotation() + endRotation);
        lightRotation.setDuration(duration).setInterpolator(decelerateInterpolator);
        settleAnimator.playTogether(alpha1, alpha2, pointerScaleX, pointerScaleY, wheelRotation, blurredImageRotation, blueImageRotation, lightRotation);
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Clears the flag and restarts the idle loop so a cancelled settle does not leave
                // the wheel marked as spinning.
                spinning = false;
                scheduleIdleCheck();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A reward from prepareSpin plays the end animation, which clears spinning later.
                // After requestStop, spinning is already false, so the idle loop restarts here. If
                // a new spin has set spinning again meanwhile, nothing is scheduled.
                if (pendingReward) {
                    playEndAnimation(rewardType, rewardValue, coinBalance, false);
                } else if (!spinning) {
                    scheduleIdleCheck();
                }
            }
        });
        settleAnimator.start();
    }

    /**
     * Shows the hand until playStopAnimation records should_show_guide as false, then starts the
     * drive set. In this class it is posted only by scheduleIdleCheck while attached, after
     * onAttachedToWindow has built driveAnimator.
     */
    private void showGuide() {
        guideHand.setVisibility(PrefsHelper.getInstance("lottery.file")
                .getBoolean("should_show_guide", true) ?
                VISIBLE : GONE);
        driveAnimator.start();
    }

    private void onIdleDelay() {
        scheduleIdleCheck();
    }

    /**
     * Drops any pending re-check, posts a guide show to the view's queue, and re-arms itself after
     * 3240 ms through onIdleDelay. The guide therefore replays every 3.24 s until startPulse
     * clears the handler or the view detaches, after which this does nothing.
     */
    public void scheduleIdleCheck() {
        if (attached) {
            this.handler.removeCallbacksAndMessages(null);
            postShowGuide();
            this.handler.postDelayed(() -> onIdleDelay(), 3040 + 200);
        }
    }

    /**
     * Fixes the result while the wheel loops: the lap in progress hands over to the settle when it
     * ends. Balance, remaining count and limit are read fresh; remaining is the daily limit minus
     * the "lottery" action count. With no wheel config those three keep their previous values.
     */
    public void prepareSpin(ConfigData.ClientConfigBean.LotteryWheelBean.RewardListBean reward, int rewardIndex) {
        finishing = true;
        pendingReward = true;
        this.rewardIndex = rewardIndex;
        this.rewardType = reward.reward_type;
        this.rewardValue = reward.reward_value;
        ConfigData.ClientConfigBean.LotteryWheelBean config = ConfigManager.INSTANCE.getLotteryWheelConfig();
        if (config != null) {
            this.coinBalance = (int) UserManager.INSTANCE.getCoin();
            this.remainingTimes = config.daily_limit - ActionCountManager.INSTANCE.getActionCount("lottery");
            this.maxTimes = config.daily_limit;
        }
    }

    void setRewardIndexes(List<Integer> indexes) {
        this.rewardIndexes = indexes;
    }

    /**
     * Stores the count, then picks the button face: ad turns hide the counter, other turns show
     * the plural times string after a fixed prefix. The views must already be bound by
     * onFinishInflate.
     */
    void updateRemainingTimes(int remainingTimes) {
        this.remainingTimes = remainingTimes;
        if (isAdTurn(remainingTimes)) {
            remainingTimesText.setVisibility(GONE);
            spinButton.setBackgroundResource(R.drawable.cash_center_spin_button_content_ad);
        } else {
            remainingTimesText.setVisibility(VISIBLE);
            String remainingTimesTextNew = "剩余" + getContext().getResources().getQuantityString(R.plurals.cash_center_play_times, remainingTimes, remainingTimes);

            remainingTimesText.setText(remainingTimesTextNew);
            spinButton.setBackgroundResource(R.drawable.cash_center_spin_button_content_cn);
        }
    }

    /**
     * Reads the static flag, so it reports a spin running in any instance.
     */
    boolean isSpinning() {
        return spinning;
    }

    /**
     * Posting runs the guide on the view's thread after the current message, not inside the
     * caller.
     */
    void postShowGuide() {
        this.post(() -> showGuide());
    }

    /**
     * Order matters: startPulse drops the idle re-check, playStopAnimation starts the spin-up, and
     * only then are the flags reset. A result must therefore be set with prepareSpin after this
     * call, during the spin-up or a later lap.
     */
    public void beginSpin() {
        startPulse();
        playStopAnimation();
        this.pendingReward = false;
        this.finishing = false;

        spinning = true;
    }

    /**
     * Ends the spin without a reward: the current lap settles on the last set rewardIndex, and
     * because pendingReward is false the settle end restarts the idle loop. spinning is cleared at
     * once, before the wheel stops.
     */
    public void requestStop() {
        this.finishing = true;
        this.pendingReward = false;
        spinning = false;

    }

    public int getStates() {
        return this.states;
    }

    /**
     * Hides the guide for good, cancels an end animation that is still running, halts the drive
     * set, brightens the lights and runs the 1040 ms accelerating spin-up, whose end starts the
     * constant-speed laps.
     */
    void playStopAnimation() {

        if (guideHand.getVisibility() == VISIBLE) {
            guideHand.setVisibility(GONE);
            PrefsHelper.getInstance("lottery.file")
                    .putBoolean("should_show_guide", false);
        }

        spinning = true;

        if (endAnimation.isAnimating()) {
            endAnimation.cancelAnimation();
            endAnimation.setVisibility(GONE);
        }

        if (driveAnimator != null) {
            // Listeners are removed before cancel, because cancel also delivers onAnimationEnd and
            // the replay listener would restart the set; they are restored afterwards.
            ArrayList<Animator.AnimatorListener> listeners = driveAnimator.getListeners() != null
                    ? new ArrayList<>(driveAnimator.getListeners()) : null;
            driveAnimator.removeAllListeners();
            // The cancelled set would leave the button's flash light at its last value, so it is
            // zeroed first.
            spinButton.setFlashLightAlpha(0f);
            driveAnimator.cancel();
            if (listeners != null) {
                for (Animator.AnimatorListener listener : listeners) {
                    driveAnimator.addListener(listener);
                }
            }
        }

        // These fades take over the light alphas that the drive set was animating.
        firstLight.animate().alpha(0.80f).setDuration(300).start();
        secondLight.animate().alpha(0.20f).setDuration(300).start();

        stopAnimator = new AnimatorSet();
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(blurredImage, "alpha", 1f);
        alpha1.setDuration(520).setStartDelay(240);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(blueGranuleContainer, "alpha", 0.7f);
        alpha2.setDuration(560).setStartDelay(480);
        ObjectAnimator pointerScaleX = ObjectAnimator.ofFloat(pointer, "scaleX", 1.3f).setDuration(320);
        ObjectAnimator pointerScaleY = ObjectAnimator.ofFloat(pointer, "scaleY", 1.3f).setDuration(320);
        // Relative to the current rotation, so the wheel keeps the angle of the last settle; 540
        // degrees is twelve sectors.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(wheelContainer, "rotation", wheelContainer.getRotation() + 540f);
        rotation.setDuration(1040).setInterpolator(accelerateInterpolator);
        // Both granule layers restart from 0 and turn 540 and 54 degrees.
        ObjectAnimator blurredImageRotation = ObjectAnimator.ofFloat(blurredBlueImage, "rotation", 0, 40f * 13.5f);
        blurredImageRotation.setDuration(1040).setInterpolator(accelerateInterpolator);
        ObjectAnimator blueImageRotation = ObjectAnimator.ofFloat(blueImage, "rotation", 0, 40f * 1.35f);
        blueImageRotation.setDuration(1040).setInterpolator(accelerateInterpolator);
        ObjectAnimator lightRotation = ObjectAnimator.ofFloat(firstLight, "rotation", firstLight.getRotation() + 540f);
        lightRotation.setDuration(1040).setInterpolator(accelerateInterpolator);
        stopAnimator.playTogether(alpha1, alpha2, pointerScaleX, pointerScaleY, rotation, blurredImageRotation, blueImageRotation,  lightRotation);
        stopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                startSpinning();
            }
        });
        stopAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drives the @Keep property setters below by name
        driveAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.cash_wheel_drive_spin);
        driveAnimator.setTarget(this);
        driveAnimator.addListener(new AnimatorListenerAdapter() {
            // The restart's onAnimationStart resets the count to 0 before the increment makes it
            // 1. The set therefore plays twice per outside start and then stops.
            int replayCount = 0;
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (replayCount < 1) {
                    driveAnimator.start();
                    replayCount++;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                replayCount = 0;
            }
        });
        driveAnimator.setInterpolator(linearInterpolator);
        // Set before scheduleIdleCheck, which does nothing while detached.
        this.attached = true;
        scheduleIdleCheck();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are removed before each cancel because cancelling delivers onAnimationEnd.
        // That would start another lap, the settle's end path or a drive replay on a detached
        // view. Clearing the handler ends the idle loop.
        super.onDetachedFromWindow();
        this.attached = false;

        if (this.pulseAnimator != null) {
            this.pulseAnimator.removeAllListeners();
            this.pulseAnimator.cancel();
        }

        if(stopAnimator != null){
            stopAnimator.removeAllListeners();
            stopAnimator.cancel();
        }

        if (spinAnimator != null) {
            spinAnimator.removeAllListeners();
            spinAnimator.cancel();
        }

        if (settleAnimator != null) {
            settleAnimator.removeAllListeners();
            settleAnimator.cancel();
        }

        this.handler.removeCallbacksAndMessages(null);

        if (driveAnimator != null) {
            driveAnimator.removeAllListeners();
            driveAnimator.cancel();
        }

        this.clearAnimation();
    }

    @Override
    protected void onFinishInflate() {
        // Binds the children and loads the static images through Glide; when the opt switch is on,
        // the guide hand gets its alternative image.
        super.onFinishInflate();
        spinButton = findViewById(R.id.spin_button);
        pointer = findViewById(R.id.spin_pointer);
        blurredImage = findViewById(R.id.spin_blurred_image);
        wheelContainer = (ViewGroup) findViewById(R.id.spin_wheel_container);
        blurredBlueImage = findViewById(R.id.spin_blurred_blue_image);
        Glide.with(getContext()).load(R.drawable.cash_center_blurred_blue_granule).into(blurredBlueImage);
        ImageView wheelBg = findViewById(R.id.spin_wheel_bg);
        Glide.with(getContext()).load(R.drawable.cash_center_spin_bg).into(wheelBg);
        ring = findViewById(R.id.spin_ring);
        Glide.with(getContext()).load(R.drawable.cash_center_spin_ring).into(ring);
        remainingTimesText = findViewById(R.id.remaining_times);
        blueGranuleContainer = findViewById(R.id.blue_granule_container);
        blueImage = findViewById(R.id.spin_blue_image);
        Glide.with(getContext()).load(R.drawable.cash_center_blue_granule).into(blueImage);
        firstLight = findViewById(R.id.spin_light_1);
        Glide.with(getContext()).load(R.drawable.cash_center_spin_button_light_1).into(firstLight);
        secondLight = findViewById(R.id.spin_light_2);
        Glide.with(getContext()).load(R.drawable.cash_center_spin_button_light_2).into(secondLight);
        spinButtonContainer = findViewById(R.id.spin_button_container);
        endAnimation = findViewById(R.id.spin_end_anim);
        spinButton.setVisibility(VISIBLE);
        spinButton.setOnClickListener(startClickListener);
        guideHand = findViewById(R.id.spin_guide_hand);
        if (OptSwitch.isOptSwitchOn()) {
            guideHand.setImageResource(R.drawable.cash_wheel_hand_opt);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Stops the end animation when this view or an ancestor is hidden; the listener's cancel
        // path still reports the reward.
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            endAnimation.cancelAnimation();
            endAnimation.setVisibility(GONE);
        }
    }

    @Override
    public boolean performClick() {
        // Forwards to the spin button so that clicking this view reaches the same start listener.
        return spinButton.performClick();
    }

    public void setCallback(SpinEndListener callback) {
        this.callback = callback;
    }

    @Keep
    public void setFirstLightAlpha(float progress) {
        float ret;
        if (progress <= 320f) {
            ret = 0f + 1f * easeOutInterpolator.getInterpolation((progress - 0f) / 320f);
            firstLight.setAlpha(ret);
        } else if (progress <= 640f) {
            ret = 1f + 0f * (progress - 320f) / 320f;
            firstLight.setAlpha(ret);
        } else {
            ret = 1f + -1f * easeInInterpolator.getInterpolation((progress - 640f) / 480f);
            firstLight.setAlpha(ret);
        }
    }

    @Keep
    public void setFirstLightRotation(float progress) {
        float ret = 0 + 70 * easeOutInterpolator.getInterpolation(progress / 1120f);
        firstLight.setRotation(ret);
    }

    @Keep
    public void setHandScale(float progress) {
        if (guideHand.getVisibility() != VISIBLE) {
            return;
        }
        float ret;
        if (progress <= 120f) {
            ret = 1 + (0.85f - 1f) * easeOutInterpolator.getInterpolation((progress - 0f) / 120f);
            guideHand.setScaleX(ret);
            guideHand.setScaleY(ret);
        } else if (progress <= 240f) {
            ret = 0.85f + (1f - 0.85f) * easeInInterpolator.getInterpolation((progress - 120f) / 120);
            guideHand.setScaleX(ret);
            guideHand.setScaleY(ret);
        } else if (progress <= 340f) {
            ret = 1f + 0 * (progress - 240f) / 100f;
            guideHand.setScaleX(ret);
            guideHand.setScaleY(ret);
        } else if (progress <= 460f) {
            ret = 1 + (0.85f - 1f) * easeOutInterpolator.getInterpolation((progress - 340f) / 120f);
            guideHand.setScaleX(ret);
            guideHand.setScaleY(ret);
        } else {
            ret = 0.85f + (1f - 0.85f) * easeInInterpolator.getInterpolation((progress - 460f) / 120f);
            guideHand.setScaleX(ret);
            guideHand.setScaleY(ret);
        }
    }

    @Keep
    public void setHandTranslation(float progress) {
        if (guideHand.getVisibility() != VISIBLE) {
            return;
        }
        float ret;
        if (progress <= 120f) {
            ret = (-DensityUtil.dp(12f) - 0f) * easeOutInterpolator.getInterpolation((progress - 0f) / 120f);
        } else if (progress <= 560f) {
            ret = -DensityUtil.dp(12f) + (-DensityUtil.dp(12f) - -DensityUtil.dp(12f)) * 0;
            guideHand.setTranslationX(ret);
            guideHand.setTranslationY(ret);
            return;
        } else {
            ret = -DensityUtil.dp(12f) + (0 - -DensityUtil.dp(12f)) * easeInInterpolator.getInterpolation((progress - 560f) / 280f);
        }
        guideHand.setTranslationX(ret);
        guideHand.setTranslationY(ret);
    }

    @Keep
    public void setHighLightAlpha(float progress) {
        float ret;
        if (progress <= 200f) {
            ret = 0f + 0.75f * easeOutInterpolator.getInterpolation((progress - 0f) / 200f);
            spinButton.setFlashLightAlpha(ret);
        } else if (progress <= 640f) {
            ret = 0.75f + 0f *  (progress - 200f) / 440f;
            spinButton.setFlashLightAlpha(ret);
        } else {
            ret = 0.75f + -0.75f * easeInInterpolator.getInterpolation((progress - 640f) / 360f);
            spinButton.setFlashLightAlpha(ret);
        }
    }

    @Keep
    public void setHighLightTranslation(float progress) {
        spinButton.setFlashLightTranslate(easeOutInterpolator.getInterpolation(progress / 1000f));
    }

    void setMaxTimes(int times) {
        // prepareSpin overwrites this when the wheel config exists.
        this.maxTimes = times;
    }

    @Keep
    public void setSecondLightAlpha(float progress) {
        float ret;
        if (progress <= 320f) {
            ret = 0f + 0.5f * easeOutInterpolator.getInterpolation((progress - 0f) / 320f);
            secondLight.setAlpha(ret);
        } else if (progress <= 640f) {
            ret = 0.5f + 0f * (progress - 320f) / 320f;
            secondLight.setAlpha(ret);
        } else {
            ret = 0.5f + -0.5f * easeInInterpolator.getInterpolation((progress - 640f) / 480f);
            secondLight.setAlpha(ret);
        }
    }

    @Keep
    public void setSecondLightRotation(float progress) {
        float ret = 0 + 40f * easeOutInterpolator.getInterpolation(progress / 1120f);
        secondLight.setRotation(ret);
    }

    @Keep
    public void setSpinScale(float progress) {
        float ret;
        if (progress <= 200f) {
            ret = 1f + (1.18f - 1f) * easeOutInterpolator.getInterpolation((progress - 0f) / 200f);
        } else if (progress <= 360f) {
            ret = 1.18f + (1.04f - 1.18f) * easeInInterpolator.getInterpolation((progress - 200f) / 160f);
        } else if (progress <= 520f) {
            ret = 1.04f + (1.12f - 1.04f) * easeOutInterpolator.getInterpolation((progress - 360f) / 160f);
        } else if (progress <= 760f) {
            ret = 1.12f + (0.98f - 1.12f) * easeInInterpolator.getInterpolation((progress - 520f) / 240f);
        } else {
            ret = 0.98f + (1f - 0.98f) * easeOutInterpolator.getInterpolation((progress - 760f) / 120f);
        }
        spinButtonContainer.setScaleX(ret);
        spinButtonContainer.setScaleY(ret);
    }

    /**
     * spinButton must already be bound by onFinishInflate.
     */
    public void setStartSpinOnClickListener(View.OnClickListener startClickListener) {
        this.startClickListener = startClickListener;
        spinButton.setOnClickListener(this.startClickListener);
    }

    /**
     * May be called off the UI thread: the background change is posted through the hosting
     * Activity, so the context must be an Activity.
     */
    public void setStates(int states){
        this.states = states;
        ((Activity) getContext())
                .runOnUiThread(() -> updateButtonBackground(states));
    }
}
