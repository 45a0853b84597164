/*
 * Decides whether to show the hot splash ad when the app returns to the foreground. init registers
 * a HotSplashLifecycleCallbacks once in the main process, wires its foreground callback to tryShow
 * and its background callback to an empty handler, and fills the whitelist. tryShow requires the
 * remote if_hotsplash_open switch, an activity outside the whitelist, and enough time since the
 * last show stored in the file_hot_splash preferences. When all three hold, it starts
 * HotSplashAdActivity and records the new show time. All state lives in static fields.
 */
package com.oblario.coin.cn.hotsplash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;

import com.oblario.coin.cn.login.GemMineLaunchActivity;
import com.tormerio.app.framework.HSApplication;
import net.vallara.common.utils.Logger;
import com.selvivo.util.PrefsHelper;

import java.util.ArrayList;

import net.vallara.autopilot.Autopilot;

public final class HotSplashManager {
   /**
    * The only instance, since the constructor is private.
    */
   public static final HotSplashManager INSTANCE = new HotSplashManager();
   /**
    * Simple class names of activities that never trigger the splash; only init fills it.
    */
   private static final ArrayList<String> whiteList = new ArrayList<>();
   /**
    * Guards init so the callbacks are registered and the whitelist filled only once per process.
    */
   private static boolean registered;

   private HotSplashManager() {
   }

   private final boolean isAutopilotEnabled() {
      // The switch is read twice, once for the log line; the default false keeps the splash off
      // when the key is absent.
      Logger.error("HotSplashManager", "isValid=" + Autopilot.getInstance().getTopic("topic-7xgwz07ed").getBoolean("if_hotsplash_open", false));
      return Autopilot.getInstance().getTopic("topic-7xgwz07ed").getBoolean("if_hotsplash_open", false);
   }

   private final boolean isInWhiteList(String activityName) {
      // Matching is by simple name, so activities with the same simple name in different packages
      // are all excluded.
      return whiteList.contains(activityName);
   }

   private final boolean isIntervalElapsed() {
      long now = System.currentTimeMillis();
      long lastShowTime = PrefsHelper.getInstance("file_hot_splash").getLong("KEY_LAST_SHOW_TIME", 0L);
      // Seconds from config are scaled to milliseconds. For example, 30.0 gives 30000, so a last
      // show 20000 ms ago is not elapsed. With no stored time, lastShowTime is 0 and the gap is
      // the full current epoch time.
      double interval = Autopilot.getInstance().getTopic("topic-7xgwz07ed").getDouble("hotsplash_time_interval", 0.0D) * 1000;
      boolean elapsed = false;
      if(now - lastShowTime > interval) {
         elapsed = true;
      }

      return elapsed;
   }

   private final void launchSplash(Activity activity) {
      // The splash activity is started from the activity that just came to the foreground.
      com.selvivo.util.ActivityUtils.startActivity((Context)activity, HotSplashAdActivity.class);
   }

   /**
    * Nothing happens when the app goes to the background.
    */
   private final void onBackground() {
   }

   private final void tryShow(Activity activity) {
      if(!this.isAutopilotEnabled()) {
         Logger.debug("HotSplashManager", "autopilot switch false");
      } else {
         String simpleName = activity.getClass().getSimpleName();
         Intrinsics.checkNotNullExpressionValue(simpleName, "activity::class.java.simpleName");
         if(this.isInWhiteList(simpleName)) {
            Logger.debug("HotSplashManager", "activity[" + activity.getClass().getSimpleName() + "] in white list");
         } else if(this.isIntervalElapsed()) {
            this.launchSplash(activity);
            // The time is stored only after a launch, so skipped checks (switch off or whitelisted
            // activity) do not restart the interval.
            PrefsHelper.getInstance("file_hot_splash").putLong("KEY_LAST_SHOW_TIME", System.currentTimeMillis());
         }
      }

   }

   public final int getTimeoutMillis() {
      // Seconds from config are scaled to milliseconds and cast to int; the default 3.0 gives
      // 3000.
      return (int)(Autopilot.getInstance().getTopic("topic-7xgwz07ed").getDouble("splash_timeout_interval", 3.0D) * 1000L);
   }

   public final void init(Application app) {
      Intrinsics.checkNotNullParameter(app, "app");
      // Secondary processes and repeated calls skip registration entirely.
      if(HSApplication.isMainProcess() && !registered) {
         // Function reference to the foreground handler
         final class OnForegroundReference extends FunctionReference implements Function1 {
            /**
             * Arity 1 with the manager as bound receiver; onForeground reads it back from the
             * inherited receiver field.
             */
            OnForegroundReference(HotSplashManager manager) {
               super(1, manager);
            }

            public final void onForeground(Activity p1) {
               Intrinsics.checkNotNullParameter(p1, "p1");
               HotSplashManager.handleForeground((HotSplashManager)receiver, p1);
            }

            /**
             * Name, owner and signature describe the referenced function for Kotlin reflection.
             */
            @Override
            public final String getName() {
               return "onForeground";
            }

            @Override
            public final KDeclarationContainer getOwner() {
               return Reflection.getOrCreateKotlinClass(HotSplashManager.class);
            }

            @Override
            public final String getSignature() {
               return "onForeground(Landroid/app/Activity;)V";
            }

            @Override
            public Object invoke(Object activity) {
               // Kotlin callers go through invoke, which forwards to onForeground and returns Unit
               // as the Function1 contract requires.
               onForeground((Activity)activity);
               return Unit.INSTANCE;
            }
         }
         // Function reference to the background handler
         final class OnBackgroundReference extends FunctionReference implements Function0 {
            /**
             * Arity 0 with the manager as bound receiver, used by onBackground.
             */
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
            public final KDeclarationContainer getOwner() {
               return Reflection.getOrCreateKotlinClass(HotSplashManager.class);
            }

            @Override
            public final String getSignature() {
               return "onBackground()V";
            }

            @Override
            public Object invoke() {
               // Forwards to the manager's empty background handler and returns Unit.
               onBackground();
               return Unit.INSTANCE;
            }
         }
         OnForegroundReference foregroundReference = new OnForegroundReference(this);
         OnBackgroundReference backgroundReference = new OnBackgroundReference(this);
         // Both references feed one callbacks object, which the Application keeps as a registered
         // listener.
         app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)(new HotSplashLifecycleCallbacks((Function1)foregroundReference, (Function0)backgroundReference)));
         // The launch activity and the splash activity itself are excluded, so coming back to
         // either does not launch another splash.
         whiteList.add(GemMineLaunchActivity.class.getSimpleName());
         whiteList.add(HotSplashAdActivity.class.getSimpleName());
         registered = true;
      }

   }

   public static final void handleBackground(HotSplashManager manager) {
      manager.onBackground();
   }

   /**
    * Static bridge used by the foreground reference to reach the private tryShow.
    */
   public static final void handleForeground(HotSplashManager manager, Activity activity) {
      manager.tryShow(activity);
   }

}
