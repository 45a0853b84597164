/*
 * Adapts a Kotlin no-argument function to Runnable: each run calls the stored function once and
 * throws if it returns null.
 */
package com.oblario.coin.cn.goldenleaf.view;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

final class FunctionRunnable implements Runnable {
   private final Function0 callback;

   FunctionRunnable(Function0 callback) {
      this.callback = callback;
   }

   @Override
   public final void run() {
      Intrinsics.checkNotNullExpressionValue(this.callback.invoke(), "invoke(...)");
   }
}
