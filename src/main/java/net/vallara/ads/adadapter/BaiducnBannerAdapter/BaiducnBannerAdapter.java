/*
 * Loads one vendor ad for a banner slot and hands it to the base loader as a BaiducnBannerAd.
 * onLoad does all its work in a task on the main thread. It checks the placement ids and
 * requirements, needs a current activity, then picks a path from the vendor config key bannerType.
 * The default "youxuannative" requests native responses and wraps the first one. Any other value
 * builds a c_2 view, adds it to a bottom-aligned RelativeLayout and waits for its listener. Each
 * path calls notifyLoadStarted before its request and ends in notifyAdsLoaded or notifyLoadFailed.
 * release tears down the view from the last view-path load.
 */
package net.vallara.ads.adadapter.BaiducnBannerAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.a.a.b_2;
import com.baidu.a.a.g;
import com.baidu.a.a.h;
import com.baidu.mobads.AppActivity;
import com.baidu.mobads.c_2;
import com.baidu.mobads.d_2;
import com.baidu.mobads.j;

import java.util.ArrayList;
import java.util.List;

import net.vallara.AcbSdk;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdValidator;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

import org.json.JSONObject;

public class BaiducnBannerAdapter extends AdLoader {

    /**
     * Rebuilt on each view-path load to hold the banner view. No code in this class adds it to a
     * window.
     */
    private RelativeLayout container;
    /**
     * The view created by the latest view-path load, which release calls a() on. The native path
     * leaves it unchanged.
     */
    private c_2 bannerView;

    public BaiducnBannerAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    /**
     * Gates only on API level 9; the context argument is not used.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < 9) {
            Logger.error("Failed to Create Ad, The Android version wasn't supported! Baidu support version is 9");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void configureCache() {
        this.vendorConfig.setCacheParams(3600, 20, 1);
    }

    @Override
    public void onLoad() {
        // Validation and loading both run in a task posted to the main handler. onLoad therefore
        // returns before any result is reported, and the vendor views are created on the main
        // thread.
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            public void run() {
                // An empty placement list fails with code 15 before any other check. Only index 0
                // is used below, so extra ids are ignored.
                if (BaiducnBannerAdapter.this.vendorConfig.getPlacementIds().length < 1) {
                    Logger.error("Baidu native Adapter onLoad() must have plamentId");
                    BaiducnBannerAdapter.this.notifyLoadFailed(AcbErrors.create(15));
                } else if (!AdValidator.isValid(BaiducnBannerAdapter.this.context, BaiducnBannerAdapter.this.vendorConfig.getRequirements())) {
                    BaiducnBannerAdapter.this.notifyLoadFailed(AcbErrors.create(14));
                } else {
                    try {
                        String appId = BaiducnBannerAdapter.this.vendorConfig.getPlacementIds()[0];
                        // The ad is tied to whichever activity is current at load time. With none,
                        // the load fails with code 23 and notifyLoadStarted is never called.
                        final Activity activity = AcbSdk.getInstance().getCurrentActivity();
                        if (activity == null) {
                            BaiducnBannerAdapter.this.notifyLoadFailed(AcbErrors.create(23));
                            return;
                        }
                        // bannerType defaults to "youxuannative", so the native path is taken
                        // unless the vendor config names another value. The comparison below is
                        // exact and case-sensitive.
                        String bannerType = ConfigUtils.getString(BaiducnBannerAdapter.this.vendorConfig.getVendorConfig(), "youxuannative", new String[]{"bannerType"});
                        // Read with default false and passed to AppActivity.a before either
                        // request is made.
                        boolean canLpShowWhenLocked = ConfigUtils.getBoolean(BaiducnBannerAdapter.this.vendorConfig.getVendorConfig(), false, new String[]{"canLpShowWhenLocked"});
                        AppActivity.a(canLpShowWhenLocked);
                        j.a(true);
                        j.b(true);
                        if (bannerType.equals("youxuannative")) {
                            // Native path: the loader is built with the adapter context, while the
                            // ad it produces keeps the current activity for rendering.
                            b_2 nativeAdLoader = new b_2(BaiducnBannerAdapter.this.context, appId, new b_2.b_3() {
                                public void onNativeLoad(List<h> nativeResponses) {
                                    // A null or empty list fails with code 20. When there are
                                    // several responses, only the first becomes an ad.
                                    if (nativeResponses == null || nativeResponses.isEmpty()) {
                                        Logger.debug("baidu ad is null or empty");
                                        BaiducnBannerAdapter.this.notifyLoadFailed(AcbErrors.create(20));
                                        return;
                                    }
                                    ArrayList arrayList = new ArrayList<>();
                                    arrayList.add(new BaiducnBannerAd(BaiducnBannerAdapter.this.vendorConfig, nativeResponses.get(0), activity));
                                    BaiducnBannerAdapter.this.notifyAdsLoaded(arrayList);
                                }

                                public void onNativeFail(g arg0) {
                                    Logger.debug("onNativeFail reason:" + arg0.name());
                                    // The error text joins the failure constant's name with no
                                    // space, so a constant named X gives "onAdFailedX".
                                    BaiducnBannerAdapter.this.notifyLoadFailed(AcbErrors.create("BaiducnNativeAdapter", "onAdFailed" + arg0.name()));
                                }
                            });
                            com.baidu.a.a.i requestParameters = new com.baidu.a.a.i.a_2().c(1).a();
                            // The start is reported before the request is issued, so the base
                            // loader sees it ahead of any callback.
                            BaiducnBannerAdapter.this.notifyLoadStarted();
                            nativeAdLoader.a(requestParameters);
                        } else {
                            BaiducnBannerAdapter.this.notifyLoadStarted();
                            // View path: each load replaces the stored view, so release only
                            // reaches the most recent one.
                            BaiducnBannerAdapter.this.bannerView = new c_2(activity, appId);
                            final Activity activity2 = activity;
                            BaiducnBannerAdapter.this.bannerView.setListener(new d_2() {
                                // Set only in onAdReady. Show and click events that arrive before
                                // it is set are dropped by the null checks below.
                                BaiducnBannerAd ad;

                                public void onAdReady(c_2 cpuAdView) {
                                    Logger.debug("BaiducnBannerAdapter :onAdReady");
                                    this.ad = new BaiducnBannerAd(BaiducnBannerAdapter.this.vendorConfig, cpuAdView, activity2);
                                    ArrayList arrayList = new ArrayList<>();
                                    arrayList.add(this.ad);
                                    BaiducnBannerAdapter.this.notifyAdsLoaded(arrayList);
                                }

                                public void onAdShow(JSONObject info) {
                                    Logger.debug("BaiducnBannerAdapter :onAdShow");
                                    if (this.ad != null) {
                                        // Show and click events go to the wrapped ad rather than
                                        // to the adapter, because the ad has already been handed
                                        // out by the time they arrive.
                                        this.ad.notifyShown();
                                    }
                                }

                                public void onAdClick(JSONObject info) {
                                    Logger.debug("BaiducnBannerAdapter :onAdClick");
                                    if (this.ad != null) {
                                        this.ad.handleClick();
                                    }
                                }

                                public void onAdFailed(String reason) {
                                    Logger.debug("BaiducnBannerAdapter :onAdFailed");
                                    // Unlike the native path, the reason text is not put into the
                                    // error.
                                    BaiducnBannerAdapter.this.notifyLoadFailed(AcbErrors.create("BaiducnBannerAdapter", "onAdFailed"));
                                }

                                // Switch and close events are only logged.
                                public void onAdSwitch() {
                                    Logger.debug("BaiducnBannerAdapter :onAdSwitch");
                                }

                                public void onAdClose(JSONObject info) {
                                    Logger.debug("BaiducnBannerAdapter :onAdClose");
                                }
                            });
                            // The view is added with the size computed below; the same view object
                            // later reaches the ad through onAdReady.
                            BaiducnBannerAdapter.this.container = new RelativeLayout(activity);
                            DisplayMetrics metrices = new DisplayMetrics();
                            ((WindowManager) activity.getSystemService("window")).getDefaultDisplay().getMetrics(metrices);
                            // Banner takes the shorter screen side as width, two thirds of it as height, aligned to the bottom
                            int heightPixels = Math.min(metrices.widthPixels, metrices.heightPixels);
                            // Example: a 1080x1920 screen gives a width of min=1080 and a height
                            // of 1080*2/3=720. Integer division truncates, so a 1000-pixel side
                            // gives a height of 666.
                            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(heightPixels, (heightPixels * 2) / 3);
                            rllp.addRule(12);
                            BaiducnBannerAdapter.this.container.addView(BaiducnBannerAdapter.this.bannerView, rllp);
                        }
                    } catch (Exception ex) {
                        // Any exception in the posted task, including one from the vendor
                        // constructors, becomes code 9 with the stack trace in its message.
                        BaiducnBannerAdapter.this.notifyLoadFailed(AcbErrors.create(9, "Unexpected exception " + Log.getStackTraceString(ex)));
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();
        if (this.bannerView != null) {
            // Runs on the caller's thread. Only the view-path view is released here, since the
            // adapter keeps no native response.
            this.bannerView.a();
        }
    }
}
