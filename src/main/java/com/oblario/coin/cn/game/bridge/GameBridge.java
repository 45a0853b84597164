/*
 * Turns each game event into a line of JavaScript that calls a named method on
 * window['GameManager'], logs that line, and posts it to the Cocos GL thread for evaluation.
 * String arguments are single-quoted and escaped; every other argument is written with
 * String.valueOf. Each notify method maps to one script callback name and fixed argument types.
 * Because evaluation is posted, a call returns before the script has run.
 */
package com.oblario.coin.cn.game.bridge;

import net.vallara.common.utils.Logger;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public final class GameBridge
{
  public static final GameBridge.Companion Companion = new GameBridge.Companion();
  
  // Builds window['GameManager'].method(args) and evaluates it on the GL thread.
  private final void callJs(String method, Object... args)
  {
    final StringBuilder builder = new StringBuilder();
    builder.append("window['GameManager']");
    builder.append("." + method + "(");
    int length = args.length;
    for (int i = 0; i < length; i++)
    {
      Object arg = args[i];
      // Example: notifyCurrencyUpdate("coin", 5.0) builds
      // window['GameManager'].onCurrenciesUpdate('coin',5.0); a null String is not an instance of
      // String, so it is written as the bare word null.
      builder.append(arg instanceof String ? "'" + escapeJsString((String)arg) + "'" : String.valueOf(arg));
      // A comma goes only between arguments, so zero arguments give "()" and one argument gets no
      // trailing comma.
      if (i < args.length - 1) {
        builder.append(",");
      }
    }
    builder.append(")");
    Logger.log("CocosEngine", builder.toString());
    // The builder is final so the runnable can read it; the script runs later on the GL thread,
    // not inside this call.
    Cocos2dxHelper.runOnGLThread((Runnable)new Runnable()
    {
      @Override
      public final void run()
      {
        Cocos2dxJavascriptJavaBridge.evalString(builder.toString());
      }
    });
  }
  
  // Keeps a value inside one single-quoted JavaScript string literal.
  private static String escapeJsString(String value)
  {
    // Backslashes are doubled first; doing it after the quote step would double the backslash just
    // added before each quote. Example: it's becomes it\'s.
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }
  
  public void notifyAllSpeedUp()
  {
    callJs("onAllSpeedUpSuccess", new Object[0]);
  }
  
  public void notifyCurrencyUpdate(String type, double value)
  {
    // The double is written with String.valueOf, so 5 becomes 5.0 and very large values use E
    // notation such as 1.0E10, which JavaScript also reads as a number.
    callJs("onCurrenciesUpdate", new Object[] { type, Double.valueOf(value) });
  }
  
  public void notifyCurrentOrder(String json)
  {
    callJs("onGetCurrentOrder", new Object[] { json });
  }
  
  public void notifyFloatBoxReward()
  {
    callJs("onFloatBoxRewardSuccess", new Object[0]);
  }
  
  public void notifyGameDataReady(String gameData)
  {
    callJs("onGameDataReady", new Object[] { gameData });
  }
  
  public void notifyHarvest(int value)
  {
    callJs("onHarvestSuccess", new Object[] { Integer.valueOf(value) });
  }
  
  public void notifyKillBug()
  {
    callJs("onKillBugSuccess", new Object[0]);
  }
  
  public void notifyLogout()
  {
    callJs("onLogout", new Object[0]);
  }
  
  public void notifyOrderReward()
  {
    callJs("onOrderRewardSuccess", new Object[0]);
  }
  
  public void notifyRedPacketConfig(int first, int second)
  {
    callJs("onGetRedPacketConfig", new Object[] { Integer.valueOf(first), Integer.valueOf(second) });
  }
  
  public void notifySpeedUp(int value)
  {
    callJs("onSpeedUpSuccess", new Object[] { Integer.valueOf(value) });
  }
  
  public void notifyTaskUpdated(boolean updated)
  {
    callJs("onTaskUpdated", new Object[] { Boolean.valueOf(updated) });
  }
  
  public void notifyUnlock(int value)
  {
    callJs("onUnlockSuccess", new Object[] { Integer.valueOf(value) });
  }
  
  public static final class Companion
  {
    private Companion() {}
  }
}
