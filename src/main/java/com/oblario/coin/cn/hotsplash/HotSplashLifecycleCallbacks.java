package com.oblario.coin.cn.hotsplash;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import b.f.b.g;
import b.f.b.k;
import b.s;

import com.tormerio.commons.c.f;

/**
 * Turns activity start and stop events into app-level foreground and background callbacks by
 * counting started activities.
 */
public final class HotSplashLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
   public static final HotSplashLifecycleCallbacks.Companion Companion = new HotSplashLifecycleCallbacks.Companion((g)null);
   private final b.f.a.b_2<Activity, s> onForeground;
   private final b.f.a.a_2<s> onBackground;
   // Number of started activities; 0 means the app is in the background.
   private int startedCount;

   public HotSplashLifecycleCallbacks(b.f.a.b_2<? super Activity, s> onForeground, b.f.a.a_2<s> onBackground) {
      k.c(onForeground, "onForeground");
      k.c(onBackground, "onBackground");
      this.onForeground = (b.f.a.b_2<Activity, s>)onForeground;
      this.onBackground = onBackground;
   }

   @Override
   public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      k.c(activity, "activity");
   }

   @Override
   public void onActivityDestroyed(Activity activity) {
      k.c(activity, "activity");
   }

   @Override
   public void onActivityPaused(Activity activity) {
      k.c(activity, "activity");
   }

   @Override
   public void onActivityResumed(Activity activity) {
      k.c(activity, "activity");
   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      k.c(activity, "activity");
      k.c(outState, "outState");
   }

   @Override
   public void onActivityStarted(Activity activity) {
      k.c(activity, "activity");
      ++this.startedCount;
      f.b("HotSplashLifeCycle", "onActivityStarted: " + activity.getClass().getSimpleName() + " >>> " + this.startedCount);
      // Only the first start after the count reached 0 is a return to the foreground. Later starts
      // are moves inside the app.
      if(this.startedCount != 1) {
         f.b("HotSplashLifeCycle", "onActivityStarted: Not from back to front");
      } else {
         f.b("HotSplashLifeCycle", "onActivityStarted: back to front");
         this.onForeground.invoke(activity);
      }

   }

   @Override
   public void onActivityStopped(Activity activity) {
      k.c(activity, "activity");
      --this.startedCount;
      // Clamped because onTrimMemory may reset the count to 0 while activities are still started.
      // Their later stops would otherwise drive it negative, and each such stop reports background
      // again.
      if(this.startedCount < 0) {
         this.startedCount = 0;
      }

      f.b("HotSplashLifeCycle", "onActivityStopped: " + activity.getClass().getSimpleName() + " >>> " + this.startedCount);
      if(this.startedCount == 0) {
         f.b("HotSplashLifeCycle", "onActivityStopped: From front to back");
         this.onBackground.invoke();
      }

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      k.c(newConfig, "newConfig");
   }

   @Override
   public void onLowMemory() {
   }

   @Override
   public void onTrimMemory(int level) {
      f.b("HotSplashLifeCycle", "onTrimMemory: ");
      // Levels 20 and 40 force the background state. The count is reset and onBackground runs even
      // if a stop already reported it.
      if(level == 20 || level == 40) {
         this.startedCount = 0;
         this.onBackground.invoke();
         f.b("HotSplashLifeCycle", "onTrimMemory: From front to back");
      }

   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(g marker) {
         this();
      }
   }
}
