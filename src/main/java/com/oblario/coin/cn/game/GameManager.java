/*
 * A single process-wide entry point that passes each game event straight to one shared GameBridge,
 * which turns it into a call into the game's JavaScript. No method here holds state or logic
 * beyond the hand-off, so every caller, such as BoostRunnable and the order code, reaches the same
 * bridge.
 */
package com.oblario.coin.cn.game;

import com.oblario.coin.cn.game.bridge.GameBridge;

public final class GameManager
{
  public static final GameManager INSTANCE = new GameManager();
  /**
   * Static and created once when the class loads, so every event from every caller goes through
   * this one bridge.
   */
  private static final GameBridge bridge = new GameBridge();
  
  private GameManager() {}
  
  public final void notifyAllSpeedUp()
  {
    bridge.notifyAllSpeedUp();
  }
  
  public final void notifyCurrencyUpdate(String type, double value)
  {
    bridge.notifyCurrencyUpdate(type, value);
  }
  
  /**
   * The JSON text is passed through as a plain string; the bridge quotes and escapes it before it
   * reaches the script.
   */
  public final void notifyCurrentOrder(String json)
  {
    bridge.notifyCurrentOrder(json);
  }
  
  public final void notifyFloatBoxReward()
  {
    bridge.notifyFloatBoxReward();
  }
  
  public final void notifyGameDataReady(String gameData)
  {
    bridge.notifyGameDataReady(gameData);
  }
  
  public final void notifyHarvest(int value)
  {
    bridge.notifyHarvest(value);
  }
  
  public final void notifyKillBug()
  {
    bridge.notifyKillBug();
  }
  
  public final void notifyLogout()
  {
    bridge.notifyLogout();
  }
  
  public final void notifyOrderReward()
  {
    bridge.notifyOrderReward();
  }
  
  public final void notifyRedPacketConfig(int first, int second)
  {
    bridge.notifyRedPacketConfig(first, second);
  }
  
  public final void notifySpeedUp(int value)
  {
    bridge.notifySpeedUp(value);
  }
  
  public final void notifyTaskUpdated(boolean updated)
  {
    bridge.notifyTaskUpdated(updated);
  }
  
  public final void notifyUnlock(int value)
  {
    bridge.notifyUnlock(value);
  }
}
