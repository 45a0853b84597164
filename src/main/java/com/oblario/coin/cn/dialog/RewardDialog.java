/*
 * Shows what the player received, picking the coin or diamond picture and icon from the reward
 * type and showing the amount after an "x". The close button and the main button both only play
 * the closing animation. A sound plays as the content is set up. The static show goes through
 * Companion, which creates and shows a new dialog only when an activity is given.
 */
package com.oblario.coin.cn.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.common.dialog.NativeAdDialog;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.oblario.coin.cn.farm.SoundManager;
import com.richflower.coin.cn.R;

import kotlin.jvm.internal.Intrinsics;

public final class RewardDialog
  extends NativeAdDialog
{
  /**
   * Holds the static show helper that builds and shows a dialog from an activity, type and value.
   */
  public static final RewardDialog.Companion Companion = new RewardDialog.Companion();
  private final String rewardType;
  private final double rewardValue;
  
  public RewardDialog(Activity activity, String rewardType, double rewardValue)
  {
    super(activity);
    this.rewardType = rewardType;
    this.rewardValue = rewardValue;
  }
  
  public static final void show(Activity activity, String rewardType, double rewardValue)
  {
    Companion.show(activity, rewardType, rewardValue);
  }
  
  @Override
  protected void onRewardedAdClosed() {}
  
  @Override
  public int getLayoutId()
  {
    return R.layout.dialog_lottery_reward;
  }
  
  @Override
  public void initContent()
  {
    ViewTouchUtils.setPressAnimation(findViewById(R.id.close));
    ViewTouchUtils.setPressAnimation(findViewById(R.id.button));
    View rewardImage = findViewById(R.id.img_reward_type);
    if (rewardImage != null) {
      // Only the exact string "coin" selects coin art; any other type, including null, gets
      // diamond art, since Intrinsics.areEqual accepts null.
      rewardImage.setBackgroundResource(Intrinsics.areEqual(rewardType, "coin") ? R.drawable.img_reward_coin : R.drawable.img_reward_diamond);
    }
    View rewardIcon = findViewById(R.id.ic_reward_type);
    if (rewardIcon != null) {
      rewardIcon.setBackgroundResource(Intrinsics.areEqual(rewardType, "coin") ? R.drawable.icon_coin : R.drawable.icon_diamond);
    }
    TextView valueView = (TextView)findViewById(R.id.reward_value);
    if (valueView != null)
    {
      StringBuilder text = new StringBuilder();
      text.append('x');
      // The int cast drops the fraction toward zero: 12.9 shows "x12" and -0.5 shows "x0".
      text.append((int)rewardValue);
      valueView.setText((CharSequence)text.toString());
    }
    View closeView = findViewById(R.id.close);
    if (closeView != null) {
      closeView.setOnClickListener((View.OnClickListener)new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          RewardDialog.this.playDisappearAnimation();
        }
      });
    }
    View buttonView = findViewById(R.id.button);
    if (buttonView != null) {
      buttonView.setOnClickListener((View.OnClickListener)new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          RewardDialog.this.playDisappearAnimation();
        }
      });
    }
    // Plays once each time initContent runs, which is when the content is set up.
    SoundManager.getInstance().playSound("show_reward");
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    public final void show(Activity activity, String rewardType, double rewardValue)
    {
      // A null activity means no dialog is shown and no error is raised.
      if (activity != null) {
        new RewardDialog(activity, rewardType, rewardValue).show();
      }
    }
  }
}
