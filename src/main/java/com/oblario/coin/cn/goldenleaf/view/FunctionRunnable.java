package com.oblario.coin.cn.goldenleaf.view;

import b.f.b.k;

/**
 * Adapts a callback to Runnable. Each run invokes it once.
 */
final class FunctionRunnable implements Runnable {
   private final b.f.a.a_2 callback;

   FunctionRunnable(b.f.a.a_2 callback) {
      this.callback = callback;
   }

   @Override
   public final void run() {
      k.a(this.callback.invoke(), "invoke(...)");
   }
}
