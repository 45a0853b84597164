/*
 * A Function0 that does nothing and returns Unit. Its shared INSTANCE is LotteryRewardDialog's
 * default confirm action.
 */
package com.oblario.coin.cn.lottery;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0 {
  public static final NoOpAction INSTANCE = new NoOpAction();

  NoOpAction() {
    super(0);
  }

  public final void noOp() {
  }

  @Override
  public Object invoke() {
    noOp();
    return Unit.INSTANCE;
  }
}
