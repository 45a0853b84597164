/*
 * Full-screen splash ad screen that the hot splash manager starts. onCreate records the chance,
 * starts a progress bar whose listener closes the screen, and asks SplashAds to show the splash
 * placement in the ad container. The ad listener keeps the loaded ad in splashAd, stops the
 * progress bar on load, and finishes the activity on dismissal or failure. Keeping the ad in a
 * field lets each exit path release it.
 */
package com.oblario.coin.cn.hotsplash;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.oblario.coin.cn.GemMineApplication;
import com.oblario.coin.cn.common.ad.AdConfig;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.utils.PermissionRequester;
import com.oblario.coin.cn.progress.SplashProgressBar;
import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.richflower.coin.cn.R;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.base.SplashAd;
import net.vallara.ads.splash.SplashAdListener;
import net.vallara.ads.splash.SplashAds;
import net.vallara.ads.common.device.AcbError;
import net.vallara.autopilot.Autopilot;

public class HotSplashAdActivity extends HSAppCompatActivity {
   /**
    * Set in onAdLoaded and null until an ad loads, which is why each release call checks it first.
    */
   private SplashAd splashAd;

   /**
    * Releases any loaded ad and finishes the activity; this is the action the progress bar's
    * listener triggers.
    */
   private void closeAd() {
      if(this.splashAd != null) {
         this.splashAd.release();
      }

      this.finish();
   }

   @Override
   public void onAttachedToWindow() {
      // The window changes run only on API 21 or later, where bar colors can be set; both bars are
      // made fully transparent with color 0.
      if(Build.VERSION.SDK_INT >= 21) {
         Window window = this.getWindow();
         window.getAttributes().systemUiVisibility |= 1792;
         window.clearFlags(201326592);
         window.addFlags(Integer.MIN_VALUE);
         window.setStatusBarColor(0);
         window.setNavigationBarColor(0);
      }

   }

   /**
    * Left empty so the back key cannot close the splash screen.
    */
   @Override
   public void onBackPressed() {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Autopilot.getInstance().getTopic("topic-7xgwz07ed").trigger("splash_page_show");
      PermissionRequester.requestStartupPermissions(this);
      this.setContentView(R.layout.activity_splash_ad);
      this.findViewById(android.R.id.content).setSystemUiVisibility(1536);
      SplashProgressBar progressBar = (SplashProgressBar)this.findViewById(R.id.progress_bar_loading);
      RelativeLayout adContainer = (RelativeLayout)this.findViewById(2131231513);
      // When the progress bar calls its listener, the screen closes through closeAd.
      progressBar.setIProgressListener(() -> {
         this.closeAd();
      });

      String placement = AdConfig.getInstance().getPlacement("splash");
      Autopilot.getInstance().getTopic("topic-7xgwz07ed").trigger("restore_splashad_chance");
      EventTracker.trackEvent("SplashAd_Chance", "type", "restore");
      // The same placement string is passed for both placement arguments.
      SplashAds.show(this, adContainer, placement, placement, new SplashAdListener() {
         @Override
         public void onAdDismissed(SplashAd ad) {
            if(ad != null) {
               ad.release();
            }

            if(HotSplashAdActivity.this.splashAd != null) {
               HotSplashAdActivity.this.splashAd.release();
            }

            HotSplashAdActivity.this.finish();
         }

         @Override
         public void onAdFailed(AcbError error) {
            Map<String, Object> params = new HashMap<>();
            params.put("code", String.valueOf(error.getCode()));
            params.put("type", "splash");
            // Codes 28 and 29 get an extra event; every failure also records the collection event
            // with its code and the splash type.
            if(error.getCode() == 28 || error.getCode() == 29) {
               EventTracker.trackEvent("Restore_SplashAd_FailShow_Message", params);
            }

            progressBar.finishProgress();
            progressBar.cancelProgress();
            EventTracker.trackEvent("Restore_AdErrorCode_Message_Collection", params);
            // Clears the application's enabled flag before the screen finishes.
            GemMineApplication.enabled = false;
            if(HotSplashAdActivity.this.splashAd != null) {
               HotSplashAdActivity.this.splashAd.release();
            }

            HotSplashAdActivity.this.finish();
         }

         @Override
         public void onAdLoaded(SplashAd ad) {
            HotSplashAdActivity.this.splashAd = ad;
            Autopilot.getInstance().getTopic("topic-7xgwz07ed").trigger("restore_splashad_show");
            EventTracker.trackEvent("SplashAd_Show", "type", "restore");
            // Hides the bar without keeping its space and cancels its progress, so the ad stays on
            // screen until onAdDismissed finishes the activity.
            progressBar.setVisibility(8);
            progressBar.cancelProgress();
         }

         @Override
         public void onAdClicked(SplashAd ad) {
            Autopilot.getInstance().getTopic("topic-7xgwz07ed").trigger("restore_splashad_click");
            EventTracker.trackEvent("SplashAd_Click", "type", "restore");
         }
      });
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      ((ViewGroup)this.getWindow().getDecorView()).removeAllViews();
   }
}
