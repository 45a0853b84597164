/*
 * Keeps the player's position in the configured order list as an int in PrefCache (file
 * "file_order_mgr", key "KEY_CURRENT_ORDER_INDEX", default 0) and reads it fresh on every call,
 * with no copy in memory. Each lookup takes the list from ConfigManager and returns an empty
 * string, or does nothing, when the list is null or the index is at or past its end. claimReward
 * asks UserManager to claim the current order and hands the result to OrderRewardCallback.
 * submitCurrentOrder fills in the player's flower counts and sends the order to the game as JSON.
 */
package com.oblario.coin.cn.order;

import com.oblario.coin.cn.common.cache.PrefCache;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.game.GameManager;
import com.oblario.coin.cn.profile.UserManager;
import com.google.gson.Gson;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class OrderManager
{
  public static final OrderManager INSTANCE = new OrderManager();
  
  private OrderManager() {}
  
  /**
   * Static accessors through which OrderRewardCallback reaches the private index read and write.
   */
  public static final int loadIndex(OrderManager manager)
  {
    return manager.readIndex();
  }
  
  public static final void resetIndex(OrderManager manager)
  {
    manager.writeResetIndex();
  }
  
  private final int readIndex()
  {
    return PrefCache.INSTANCE.getInt("file_order_mgr", "KEY_CURRENT_ORDER_INDEX", 0, false);
  }
  
  private final void writeResetIndex()
  {
    // Delegates to PrefCache.getDailyCount on the same file and key as the index and ignores the
    // value it returns.
    PrefCache.INSTANCE.getDailyCount("file_order_mgr", "KEY_CURRENT_ORDER_INDEX", false);
  }
  
  public final String getCurrentTaskName()
  {
    List<ConfigData.ClientConfigBean.OrderListBean> list = ConfigManager.INSTANCE.getOrderList();
    if (list != null)
    {
      String str;
      // Bounds check: with 3 orders an index of 3 or more yields "", so the end of the list reads
      // as an empty name rather than throwing.
      if (readIndex() >= list.size()) {
        str = "";
      } else {
        str = list.get(readIndex()).task_name;
      }
      return str;
    }
    return "";
  }
  
  /**
   * The reward function is called only through OrderRewardCallback; when the list is null or the
   * index is past its end, nothing is claimed and it is never called.
   */
  public final void claimReward(Function1<? super Double, Unit> reward)
  {
    List<ConfigData.ClientConfigBean.OrderListBean> list = ConfigManager.INSTANCE.getOrderList();
    if (list != null)
    {
      if (readIndex() >= list.size()) {
        return;
      }
      ConfigData.ClientConfigBean.OrderListBean currentOrder = list.get(readIndex());
      UserManager userManager = UserManager.INSTANCE;
      String taskName = currentOrder.task_name;
      String rewardType = currentOrder.reward_type;
      // The configured reward value goes to claimTask unchanged; the result type and value arrive
      // later through OrderRewardCallback.
      userManager.claimTask(taskName, rewardType, currentOrder.reward_value, (Function2)new OrderRewardCallback(reward, currentOrder));
    }
  }
  
  public final int getCurrentIndex()
  {
    return readIndex();
  }
  
  public final String getCurrentDisplayName()
  {
    List<ConfigData.ClientConfigBean.OrderListBean> list = ConfigManager.INSTANCE.getOrderList();
    if (list != null)
    {
      if (readIndex() >= list.size()) {
        return "";
      }
      return list.get(readIndex()).display_name;
    }
    return "";
  }
  
  public final void submitCurrentOrder()
  {
    List<ConfigData.ClientConfigBean.OrderListBean> list = ConfigManager.INSTANCE.getOrderList();
    if (list != null)
    {
      if (readIndex() >= list.size()) {
        return;
      }
      ConfigData.ClientConfigBean.OrderListBean currentOrder = list.get(readIndex());
      List<ConfigData.ClientConfigBean.OrderListBean.RequirementBean> requirements = currentOrder.requirement;
      if (requirements != null)
      {
        for (ConfigData.ClientConfigBean.OrderListBean.RequirementBean requirement : requirements)
        {
          UserManager userManager = UserManager.INSTANCE;
          String flowerName = requirement.flower_name;
          // Writes the player's current count onto the requirement object taken from the list, so
          // the JSON sent below carries live counts.
          requirement.current_count = userManager.getFlowerCount(flowerName);
        }
      }
      GameManager gameManager = GameManager.INSTANCE;
      // Gson writes the whole order object, including the counts just filled in; it is sent even
      // when the order has no requirement list.
      String json = new Gson().toJson(currentOrder);
      gameManager.notifyCurrentOrder(json);
    }
  }
  
  public final int getIndex()
  {
    // Returns the same stored value as getCurrentIndex.
    return readIndex();
  }
}
