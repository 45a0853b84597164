/*
 * Offers a paid speed-up: the player spends diamonds, and the game script is then told that
 * everything has been sped up. initContent shows the cost and wires the close button, then
 * attachExpressAd shows how many uses remain today and wires the main button only while some
 * remain. A tap on the main button logs an event and checks the diamond balance against the
 * configured cost. Enough diamonds deduct the cost, schedule the game notice, close the dialog and
 * record one use; too few open InsufficientDiamondDialog and close this one.
 */
package com.oblario.coin.cn.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.dialog.NativeAdDialog;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.oblario.coin.cn.profile.UserManager;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;
import com.selvivo.util.BackgroundExecutor;

public final class BoostDialog
  extends NativeAdDialog
{
  public BoostDialog(Activity activity)
  {
    super(activity);
  }
  
  private final void attachExpressAd()
  {
    // Shown count is the configured maximum minus the times done today (ActionCountManager). For
    // example, a max of 5 and 2 done gives 3.
    int i = ConfigManager.INSTANCE.getMaxAccelerateCount() - ActionCountManager.INSTANCE.getActionCount("accelerate_all");
    TextView tipsView = (TextView)findViewById(R.id.tips);
    if (tipsView != null) {
      tipsView.setText((CharSequence)HSApplication.getContext().getString(R.string.task_left_count, Integer.valueOf(i)));
    }
    // With no uses left (zero or below, e.g. a max of 5 with 5 done), this code attaches no click
    // listener to the button.
    if (i > 0)
    {
      View buttonView = findViewById(R.id.button);
      if (buttonView != null) {
        buttonView.setOnClickListener((View.OnClickListener)new View.OnClickListener()
        {
          @Override
          public final void onClick(View view)
          {
            BoostDialog.this.initAdLoader();
          }
        });
      }
    }
  }
  
  private final void createContentLayout()
  {
    new InsufficientDiamondDialog(getActivity()).show();
    playDisappearAnimation();
  }
  
  private final void initAdLoader()
  {
    EventTracker.trackEvent("Boost_Click");
    // An equal balance is enough: a cost of 20 with 20 diamonds takes the spend path and leaves 0.
    if (UserManager.INSTANCE.getDiamondCount() >= ConfigManager.INSTANCE.getAccelerateCost()) {
      trackClick();
    } else {
      createContentLayout();
    }
  }
  
  private final void trackClick()
  {
    // Deducts by adding the negated cost, before the game notice is scheduled or the use is
    // recorded.
    UserManager.INSTANCE.addDiamond(-ConfigManager.INSTANCE.getAccelerateCost());
    // The shared BoostRunnable runs after a 500 ms delay on BackgroundExecutor, so the game notice
    // arrives after this method returns and the dialog has begun closing.
    BackgroundExecutor.executeDelayed((Runnable)BoostRunnable.INSTANCE, 500L);
    playDisappearAnimation();
    // Raises the count that attachExpressAd subtracts, so the next time this dialog opens it shows
    // one use fewer.
    ActionCountManager.INSTANCE.recordAction("accelerate_all");
  }
  
  @Override
  protected void onRewardedAdClosed() {}
  
  @Override
  public String getType()
  {
    return "boost";
  }
  
  @Override
  public int getLayoutId()
  {
    return R.layout.dialog_watering;
  }
  
  @Override
  public void initContent()
  {
    EventTracker.trackEvent("Boost_Alert_Show");
    TextView valueView = (TextView)findViewById(R.id.text_value);
    if (valueView != null) {
      valueView.setText((CharSequence)HSApplication.getContext().getString(R.string.reward_dialog_value, Integer.valueOf(ConfigManager.INSTANCE.getAccelerateCost())));
    }
    ViewTouchUtils.setPressAnimation(findViewById(R.id.close));
    ViewTouchUtils.setPressAnimation(findViewById(R.id.button));
    View closeView = findViewById(R.id.close);
    if (closeView != null) {
      closeView.setOnClickListener((View.OnClickListener)new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          BoostDialog.this.playDisappearAnimation();
        }
      });
    }
    // Runs after the close button is wired, so closing works even when the main button gets no
    // listener.
    attachExpressAd();
  }
}
