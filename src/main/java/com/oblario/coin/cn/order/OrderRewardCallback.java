/*
 * Receives the result of UserManager.claimTask for one order. A negative value means failure: a
 * network-error toast is shown and the caller's reward function gets -1. Otherwise it logs the
 * finished order, passes the value on, tells the game, removes the required flowers, updates the
 * stored index and sends the order now at that index to the game. The steps run in that order, so
 * the finish event reports the completed order's index.
 */
package com.oblario.coin.cn.order;

import com.oblario.coin.cn.common.analytics.AdEvents;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.game.GameManager;
import com.oblario.coin.cn.profile.UserManager;
import com.richflower.coin.cn.R;
import com.selvivo.util.Toaster;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class OrderRewardCallback
  extends Lambda
  implements Function2
{
  final Function1 reward;
  final ConfigData.ClientConfigBean.OrderListBean bean;
  
  OrderRewardCallback(Function1 reward, ConfigData.ClientConfigBean.OrderListBean bean)
  {
    super(2);
    this.reward = reward;
    this.bean = bean;
  }
  
  public final void onRewardResult(String type, double value)
  {
    if (value < 0)
    {
      Toaster.showRes(R.string.tips_network_error);
      reward.invoke(Double.valueOf(-1.0D));
      return;
    }
    // Logged before the index is updated, so it records the index of the order just completed.
    AdEvents.events.orderFinish(OrderManager.loadIndex(OrderManager.INSTANCE));
    reward.invoke(Double.valueOf(value));
    GameManager.INSTANCE.notifyOrderReward();
    UserManager.INSTANCE.consumeFlowers(bean);
    OrderManager.resetIndex(OrderManager.INSTANCE);
    // Runs after the index update, so the game receives the order at the updated index.
    OrderManager.INSTANCE.submitCurrentOrder();
  }
  
  @Override
  public Object invoke(Object type, Object value)
  {
    // Unboxes the raw arguments; the value may be any Number type, and the result is always Unit.
    onRewardResult((String)type, ((Number)value).doubleValue());
    return Unit.INSTANCE;
  }
}
