/*
 * Detects when the app moves between foreground and background by counting started activities.
 * Each start increments startedCount, and the start that takes it from 0 to 1 calls onForeground
 * with that activity. Each stop decrements it, and the stop that reaches 0 calls onBackground.
 * onTrimMemory at levels 20 or 40 forces the count to 0 and calls onBackground as well. The
 * remaining lifecycle callbacks only null-check their arguments.
 */
package com.oblario.coin.cn.hotsplash;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import net.vallara.common.utils.Logger;

public final class HotSplashLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
   public static final HotSplashLifecycleCallbacks.Companion Companion = new HotSplashLifecycleCallbacks.Companion((DefaultConstructorMarker) null);
   /**
    * Called with the activity whose start raised the count to 1.
    */
   private final Function1<Activity, Unit> onForeground;
   /**
    * Called with no arguments when the count falls to 0.
    */
   private final Function0<Unit> onBackground;
   // Number of started activities; 0 means the app is in the background.
   private int startedCount;

   public HotSplashLifecycleCallbacks(Function1<? super Activity, Unit> onForeground, Function0<Unit> onBackground) {
      Intrinsics.checkNotNullParameter(onForeground, "onForeground");
      Intrinsics.checkNotNullParameter(onBackground, "onBackground");
      this.onForeground = (Function1<Activity, Unit>)onForeground;
      this.onBackground = onBackground;
   }

   @Override
   public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(activity, "activity");
   }

   @Override
   public void onActivityDestroyed(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
   }

   @Override
   public void onActivityPaused(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
   }

   @Override
   public void onActivityResumed(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(outState, "outState");
   }

   @Override
   public void onActivityStarted(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      // Example: starting A gives 1 and fires onForeground; starting B over it gives 2 and fires
      // nothing; after both stop, 0 fires onBackground; starting either again fires onForeground.
      ++this.startedCount;
      Logger.debug("HotSplashLifeCycle", "onActivityStarted: " + activity.getClass().getSimpleName() + " >>> " + this.startedCount);
      if(this.startedCount != 1) {
         Logger.debug("HotSplashLifeCycle", "onActivityStarted: Not from back to front");
      } else {
         Logger.debug("HotSplashLifeCycle", "onActivityStarted: back to front");
         this.onForeground.invoke(activity);
      }

   }

   @Override
   public void onActivityStopped(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      --this.startedCount;
      // A stop that would push the count below 0, for example after onTrimMemory reset it while an
      // activity was still started, is clamped to 0 and returns without a second onBackground
      // call.
      if(this.startedCount < 0) {
         this.startedCount = 0;
         return;
      }

      Logger.debug("HotSplashLifeCycle", "onActivityStopped: " + activity.getClass().getSimpleName() + " >>> " + this.startedCount);
      if(this.startedCount == 0) {
         Logger.debug("HotSplashLifeCycle", "onActivityStopped: From front to back");
         this.onBackground.invoke();
      }

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      Intrinsics.checkNotNullParameter(newConfig, "newConfig");
   }

   @Override
   public void onLowMemory() {
   }

   @Override
   public void onTrimMemory(int level) {
      Logger.debug("HotSplashLifeCycle", "onTrimMemory: ");
      // After this reset the next start counts as 1 and fires onForeground, even if the stops had
      // not brought the count to 0.
      if(level == 20 || level == 40) {
         this.startedCount = 0;
         this.onBackground.invoke();
         Logger.debug("HotSplashLifeCycle", "onTrimMemory: From front to back");
      }

   }

   /**
    * Empty companion holder with no members.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
