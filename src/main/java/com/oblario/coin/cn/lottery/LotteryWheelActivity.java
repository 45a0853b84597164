/*
 * Runs the daily lottery wheel screen. loadWheelConfig reads the wheel config, works out how many
 * draws remain today, and starts a countdown to midnight that reloads everything when it ends. A
 * tap goes through startLotterySpin, which may first require a rewarded ad. drawReward then uses
 * up a draw, starts the wheel, picks a weighted reward and claims it. onClaimResult tells the
 * wheel where to land, and onSpinEnd credits the currency and shows the reward dialog. Every one
 * of these steps checks or updates remainingCount.
 */
package com.oblario.coin.cn.lottery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.common.ad.NativeAdLoader;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.reward.FrontShowInterstitialAdManager;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.dialog.RewardDialog;
import com.oblario.coin.cn.farm.SoundManager;
import com.oblario.coin.cn.farm.stats.FarmStats;
import com.oblario.coin.cn.profile.UserManager;
import com.oblario.coin.cn.switches.OptSwitch;
import com.richflower.coin.cn.R;
import com.selvivo.util.DensityUtil;
import com.selvivo.util.Toaster;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kotlin.Pair;
import kotlin.Unit;

import net.vallara.AcbSdk;
import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.common.device.AcbError;

public class LotteryWheelActivity extends FlowerBaseActivity {

    private ImageView             guideHandView;
    private LotterySpinView       spinView;
    private CounterTimeTextView   counterTimeView;
    private LotteryViewModel      viewModel;
    private NativeAdLoader        adController;
    /**
     * Draws left today. It stays -1 until a config loads, and the tap handler treats that as no
     * draws left.
     */
    private int                   remainingCount = -1;
    private int                   dailyLimit     = -1;//一天所有总共能用的次数，用来判断是否该弹广告
    private int                   initialCount   = -1;//刚进抽奖页时的次数，用来统计本次抽奖的次数
    /**
     * Draw numbers, counted from 1, that need a rewarded ad before them.
     */
    private List<Integer>         watchAdTimes;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LotteryWheelActivity.class));
    }

    private Unit onClaimResult(ConfigData.ClientConfigBean.LotteryWheelBean.RewardListBean
            rewardBean,
            int index, String taskName, Double result) {
        // A negative result means the claim failed, and the wheel is stopped with no target.
        // remainingCount goes down only on success.
        if (result >= 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("result", String.valueOf(result));
            EventTracker.trackEvent("LuckyDraw_Result_Show", params);
            remainingCount--;
            // prepareSpin gives the wheel the chosen slot index to land on.
            spinView.prepareSpin(rewardBean, index);
        } else {
            spinView.requestStop();
            Toaster.showText("抽奖失败");
        }
        return null;
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onRewardReady(Pair<String, Double> result) {
        RewardDialog.show(
                LotteryWheelActivity.this, result.getFirst(), result.getSecond());
    }

    private void onSpinEnd(String rewardName, double rewardValue, int estimateTimes, int
            rewardIndex) {
        // Box rewards reload after every spin, including spins that win nothing.
        viewModel.loadBoxRewards();
        // A zero or negative amount, or an empty name, counts as no win: only a toast is shown and
        // the currency is not updated.
        if (rewardValue <= 0 || TextUtils.isEmpty(rewardName)) {
            Toaster.showResWithDuration(R.string.spin_end_no_coin, 1);
            return;
        }

        UserManager.INSTANCE.updateCurrency(rewardName, rewardValue, estimateTimes);
        RewardDialog.show(
                LotteryWheelActivity.this, rewardName, rewardValue);
    }

    private void loadWheelConfig() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Milliseconds since local midnight, in whole seconds; for example, 18:30:00 gives
        // 66600000.
        long timeLeft = (calendar.get(Calendar.HOUR_OF_DAY) * 3600 * 1000) + (calendar.get(Calendar
                .MINUTE) * 60 * 1000) + (calendar.get(Calendar.SECOND) * 1000);
        // Counts down to the next midnight: 86400000 - 66600000 = 19800000 ms, shown as 05:30:00.
        // When it ends, this method calls itself, which restarts the countdown and recomputes the
        // counts for the new day.
        counterTimeView.startCountdown(24 * 60 * 60 * 1000 - timeLeft, () -> loadWheelConfig());
        EventTracker.trackEvent("LuckyDraw_Show");
        final ConfigData.ClientConfigBean.LotteryWheelBean wheelBean = ConfigManager.INSTANCE.getLotteryWheelConfig();
        // With no config the countdown still runs, but the counts keep their old values, which
        // start at -1.
        if (wheelBean == null) {
            return;
        }
        dailyLimit = wheelBean.daily_limit;
        watchAdTimes = wheelBean.need_to_watch_ad_video_times;
        spinView.setMaxTimes(wheelBean.daily_limit);
        spinView.setRewardIndexes(wheelBean.need_to_watch_ad_video_times);
        // Today's limit minus the lottery actions already recorded; for example, a limit of 10
        // with 3 recorded leaves 7.
        remainingCount = dailyLimit - ActionCountManager.INSTANCE.getActionCount("lottery");
        initialCount = remainingCount;
        spinView.updateRemainingTimes(remainingCount);

        viewModel.loadBoxRewards();
    }

    private boolean shouldWatchAd() {
        for (int times : watchAdTimes) {
            // dailyLimit - remainingCount is the number of draws used, so a match with times - 1
            // means the next draw is draw number times. With times 3 and a limit of 10, 8
            // remaining means 2 used, so the third draw needs an ad.
            if (dailyLimit - remainingCount == times - 1) {
                return true;
            }
        }
        return false;
    }

    private void drawReward() {
        ActionCountManager.INSTANCE.recordAction("lottery");//先扣次数
        final ConfigData.ClientConfigBean.LotteryWheelBean wheelBean = ConfigManager.INSTANCE.getLotteryWheelConfig();
        if (wheelBean == null) {
            return;
        }

        // The wheel starts spinning before the claim request. onClaimResult later sets its target
        // or stops it.
        spinView.beginSpin();
        final ConfigData.ClientConfigBean.LotteryWheelBean.RewardListBean rewardBean;
        final int rewardIndex;
        int allWeight = 0;
        for (ConfigData.ClientConfigBean.LotteryWheelBean.RewardListBean item : wheelBean
                .reward_list) {
            allWeight += item.weight;
        }

        // The weights must add up to more than 0, or Random.nextInt throws. For example, weights
        // 10, 30, 60 add up to 100; a roll of 45 passes the thresholds 10 and 40 and falls below
        // 100, so index 2 is chosen.
        int value = new Random().nextInt(allWeight);
        int threshold = 0;
        int index = 0;
        ConfigData.ClientConfigBean.LotteryWheelBean.RewardListBean finalRewardBean = null;
        for (ConfigData.ClientConfigBean.LotteryWheelBean.RewardListBean item : wheelBean
                .reward_list) {
            threshold += item.weight;
            if (value < threshold) {
                // indexOf returns the first element equal to item, which is this item unless an
                // earlier element compares equal to it.
                index = wheelBean.reward_list.indexOf(item);
                finalRewardBean = item;
                break;
            }
        }
        if (finalRewardBean == null) {
            return;
        }

        rewardBean = finalRewardBean;
        rewardIndex = index;
        UserManager.INSTANCE.claimTask(
                rewardBean.task_name, rewardBean.reward_type,
                rewardBean.reward_value, (t, u) -> onClaimResult(rewardBean, rewardIndex, t, u));
    }

    @Override
    public void onBackPressed() {
        // Does nothing while the wheel spins. Otherwise it logs the draws made since the screen
        // opened, initialCount minus remainingCount; for example, 7 - 4 = 3.
        if (spinView.isSpinning()) return;
        Map<String, Object> params = new HashMap<>();
        params.put("times", String.valueOf(initialCount - remainingCount));
        EventTracker.trackEvent("LuckyDraw_ClickTimes", params);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AcbSdk.getInstance().registerActivity(this);
        AcbSdk.getInstance().setCurrentActivity(this);
        super.onCreate(savedInstanceState);
        FarmStats.trackActivity(this);
        ActivityUtils.setupWindow(this);
        viewModel = ViewModelProviders.of(this).get(LotteryViewModel.class);
        setContentView(R.layout.activity_lottery);
        guideHandView = findViewById(R.id.spin_guide_hand);
        if (OptSwitch.isOptSwitchOn()) {
            guideHandView.setImageResource(R.drawable.cash_wheel_hand_opt);

        }
        spinView = findViewById(R.id.lottery_spin_view);
        counterTimeView = findViewById(R.id.counter_time_text_view);
        ImageView titleImageView = findViewById(R.id.title_image_view);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                titleImageView.getLayoutParams();
        double curHeight = DensityUtil.getScreenHeight(LotteryWheelActivity.this);
        double margin = 35d;
        double height = 640;
        // Scales a 35-unit margin from a reference height of 640 to the real screen height; a 1920
        // px screen gives 105 px.
        int topMargin = (int) (curHeight * margin / height);

        layoutParams.setMargins(0, topMargin, 0, 0);
        titleImageView.setLayoutParams(layoutParams);

        spinView.setStartSpinOnClickListener(this::startLotterySpin);
        spinView.setCallback(this::onSpinEnd);

        findViewById(R.id.lottery_back_button).setOnClickListener(this::onBackClick);
        loadWheelConfig();

        // The rewarded flag is reset when the ad displays and set by onRewarded. Closing the ad
        // early therefore gives no draw; only a completed view calls drawReward.
        adController = new NativeAdLoader(this, new RewardedAd.Listener() {
          private boolean rewarded;

          @Override
          public void onAdClicked() {

          }

          @Override
          public void onAdDisplayFailed(AcbError acbError) {

          }

          @Override
          public void onAdDisplay() {
            rewarded = false;
          }

          @Override
          public void onAdClosed() {
            if (rewarded) {
              drawReward();//广告看完之后直接领奖
            }
          }

          @Override
          public void onRewarded(int i) {
            rewarded = true;
          }
        });

        // Rewards that come from the view model open the same RewardDialog as a spin result.
        viewModel.getRewardLiveData().observe(this, p -> onRewardReady(p));

        FrontShowInterstitialAdManager.getInstance().showAd(this);
    }

    @Override
    protected void onDestroy() {
        Glide.get(this).clearMemory();
        super.onDestroy();
        if (adController != null) {
            adController.release();
            adController = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.getInstance().pauseBackgroundMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.getInstance().resumeBackgroundMusic();
    }

    public void startLotterySpin(View view) {
        if (remainingCount <= 0) {
            Toaster.showText("今天的抽奖次数已用完");
            // Also clears the static spinning flag on LotterySpinView.
            LotterySpinView.spinning = false;
            return;
        }

        // The static flag makes taps do nothing while a spin is in progress.
        if (LotterySpinView.spinning) {
            return;
        }
        // When an ad is required, the draw runs later in the listener's onAdClosed, and only if
        // the reward was earned.
        if (shouldWatchAd()) {
            Toaster.showText("正在加载视频");
            adController.show("reward");//广告没看完剩下的在回调的代码里执行
        } else {
            drawReward();
        }
        // Logged for every tap that gets past the checks above, whether or not an ad comes first.
        EventTracker.trackEvent("Mainpage_LuckyDraw_Click");
    }
}
