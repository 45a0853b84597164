package com.oblario.coin.cn.hotsplash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import b.f.b.k;
import b.f.b.t;
import b.i.d;
import b.s;

import com.oblario.coin.cn.login.GemMineLaunchActivity;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.c.f;
import com.selvivo.util.h;

import java.util.ArrayList;

import net.vallara.autopilot.i;

/**
 * Launches HotSplashAdActivity when the app returns to the foreground. This depends on a remote
 * switch, an activity exclusion list and a minimum interval since the last show.
 */
public final class HotSplashManager {
   public static final HotSplashManager INSTANCE = new HotSplashManager();
   /**
    * Holds simple class names, so any activity sharing a simple name with an entry is also
    * excluded.
    */
   private static final ArrayList<String> whiteList = new ArrayList<>();
   private static boolean registered;

   private HotSplashManager() {
   }

   private final boolean isAutopilotEnabled() {
      f.e("HotSplashManager", "isValid=" + i.r_().a("topic-7xgwz07ed").a("if_hotsplash_open", false));
      return i.r_().a("topic-7xgwz07ed").a("if_hotsplash_open", false);
   }

   private final boolean isInWhiteList(String activityName) {
      return whiteList.contains(activityName);
   }

   private final boolean isIntervalElapsed() {
      long now = System.currentTimeMillis();
      long lastShowTime = h.a("file_hot_splash").a("KEY_LAST_SHOW_TIME", 0L);
      // The remote value is in seconds, e.g. 30 gives 30000 ms. With the default 0 and no saved
      // time, any positive gap passes.
      double interval = i.r_().a("topic-7xgwz07ed").a("hotsplash_time_interval", 0.0D) * 1000;
      boolean elapsed = false;
      // Strictly greater, so a gap exactly equal to the interval does not show.
      if(now - lastShowTime > interval) {
         elapsed = true;
      }

      return elapsed;
   }

   private final void launchSplash(Activity activity) {
      com.selvivo.util.f.a((Context)activity, HotSplashAdActivity.class);
   }

   private final void onBackground() {
   }

   private final void tryShow(Activity activity) {
      if(!this.isAutopilotEnabled()) {
         f.b("HotSplashManager", "autopilot switch false");
      } else {
         String simpleName = activity.getClass().getSimpleName();
         k.a(simpleName, "activity::class.java.simpleName");
         if(this.isInWhiteList(simpleName)) {
            f.b("HotSplashManager", "activity[" + activity.getClass().getSimpleName() + "] in white list");
         } else if(this.isIntervalElapsed()) {
            this.launchSplash(activity);
            // The time is saved only after a launch, so skipped checks do not restart the
            // interval.
            h.a("file_hot_splash").b("KEY_LAST_SHOW_TIME", System.currentTimeMillis());
         }
      }

   }

   public final int getTimeoutMillis() {
      // Converts seconds to milliseconds as a double before the int cast. The default 3.0 gives
      // 3000 and 2.5 gives 2500.
      return (int)(i.r_().a("topic-7xgwz07ed").a("splash_timeout_interval", 3.0D) * 1000L);
   }

   public final void init(Application app) {
      k.c(app, "app");
      // Registers once per process. Once registered is set, further init calls do nothing.
      if(HSApplication.h() && !registered) {
         // Function reference to the foreground handler
         final class OnForegroundReference extends b.f.b.i implements b.f.a.b_2 {
            OnForegroundReference(HotSplashManager manager) {
               super(1, manager);
            }

            public final void onForeground(Activity p1) {
               k.c(p1, "p1");
               HotSplashManager.handleForeground((HotSplashManager)receiver, p1);
            }

            @Override
            public final String getName() {
               return "onForeground";
            }

            @Override
            public final d getOwner() {
               return t.b(HotSplashManager.class);
            }

            @Override
            public final String getSignature() {
               return "onForeground(Landroid/app/Activity;)V";
            }

            @Override
            public Object invoke(Object activity) {
               onForeground((Activity)activity);
               return s.a;
            }
         }
         // Function reference to the background handler
         final class OnBackgroundReference extends b.f.b.i implements b.f.a.a_2 {
            OnBackgroundReference(HotSplashManager manager) {
               super(0, manager);
            }

            public final void onBackground() {
               HotSplashManager.handleBackground((HotSplashManager)receiver);
            }

            @Override
            public final String getName() {
               return "onBackground";
            }

            @Override
            public final d getOwner() {
               return t.b(HotSplashManager.class);
            }

            @Override
            public final String getSignature() {
               return "onBackground()V";
            }

            @Override
            public Object invoke() {
               onBackground();
               return s.a;
            }
         }
         // Foreground events reach tryShow through these references.
         OnForegroundReference foregroundReference = new OnForegroundReference(this);
         OnBackgroundReference backgroundReference = new OnBackgroundReference(this);
         app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)(new HotSplashLifecycleCallbacks((b.f.a.b_2)foregroundReference, (b.f.a.a_2)backgroundReference)));
         // Returning to the foreground on the launch activity or on the splash itself never shows
         // another splash.
         whiteList.add(GemMineLaunchActivity.class.getSimpleName());
         whiteList.add(HotSplashAdActivity.class.getSimpleName());
         registered = true;
      }

   }

   public static final void handleBackground(HotSplashManager manager) {
      manager.onBackground();
   }

   public static final void handleForeground(HotSplashManager manager, Activity activity) {
      manager.tryShow(activity);
   }

}
