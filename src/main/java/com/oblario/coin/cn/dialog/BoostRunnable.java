/*
 * A stateless shared task that, when run, forwards the all-speed-up notice to GameManager, so
 * BoostDialog can schedule it with a delay.
 */
package com.oblario.coin.cn.dialog;

import com.oblario.coin.cn.game.GameManager;

final class BoostRunnable
  implements Runnable
{
  public static final BoostRunnable INSTANCE = new BoostRunnable();
  
  @Override
  public final void run()
  {
    GameManager.INSTANCE.notifyAllSpeedUp();
  }
}
