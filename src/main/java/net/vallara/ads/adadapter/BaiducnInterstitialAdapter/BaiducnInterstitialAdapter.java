/*
 * Loads one vendor interstitial and hands it to the base loader as a BaiducnInterstitialAd. onLoad
 * validates on the calling thread: the activity from InterstitialManager, the placement ids and
 * the requirements. It then posts the creation of a g_2 object, its listener and the b() request
 * to the main handler. On onAdReady, the object is wrapped, the adapter's field is cleared so the
 * ad owns it, and notifyAdsLoaded is called. release posts c() for any object still held, meaning
 * one that never reached onAdReady.
 */
package net.vallara.ads.adadapter.BaiducnInterstitialAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.baidu.mobads.g_2;
import com.baidu.mobads.h_2;
import com.baidu.mobads.j;

import java.util.ArrayList;

import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdValidator;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.interstitialad.InterstitialManager;

public class BaiducnInterstitialAdapter extends AdLoader {
    /**
     * Held by the adapter only from creation until onAdReady. After that the ad holds the object
     * and this field is null.
     */
    private g_2 interstitialAd;

    public BaiducnInterstitialAdapter(Context context, AdConfig config) {
        super(context, config);
    }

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
        // The activity is checked before the placement ids, so a load missing both reports code
        // 23.
        final Activity activity = InterstitialManager.getInstance().getActivity();
        if (activity == null) {
            Logger.debug("Baidu Intersitial must have activity");
            notifyLoadFailed(AcbErrors.create(23));
            return;
        }
        // Only the first placement id is used below.
        if (this.vendorConfig.getPlacementIds().length < 1) {
            Logger.error("Baidu native Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbErrors.create(15));
        } else if (!AdValidator.isValid(this.context, this.vendorConfig.getRequirements())) {
            notifyLoadFailed(AcbErrors.create(14));
        } else {
            // Only creation and the request run on the main thread; the failures above are
            // reported synchronously from onLoad.
            ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                public void run() {
                    try {
                        j.a(true);
                        j.b(true);
                        BaiducnInterstitialAdapter.this.interstitialAd = new g_2(activity, BaiducnInterstitialAdapter.this.vendorConfig.getPlacementIds()[0]);
                        BaiducnInterstitialAdapter.this.interstitialAd.a(new h_2() {
                            public void onAdReady() {
                                Logger.debug("BaiducnInterstitialAdapter :onAdReady");
                                // The wrapper's constructor calls a(...) on this same object with
                                // its own listener.
                                BaiducnInterstitialAd bannerAd = new BaiducnInterstitialAd(activity, BaiducnInterstitialAdapter.this.vendorConfig, BaiducnInterstitialAdapter.this.interstitialAd);
                                ArrayList arrayList = new ArrayList<>();
                                arrayList.add(bannerAd);
                                // Cleared before notifyAdsLoaded, so the adapter's release no
                                // longer calls c() on an object the ad now owns.
                                BaiducnInterstitialAdapter.this.interstitialAd = null;
                                BaiducnInterstitialAdapter.this.notifyAdsLoaded(arrayList);
                            }

                            // Present, click and dismiss are only logged in this listener.
                            public void onAdPresent() {
                                Logger.debug("BaiducnInterstitialAdapter :onAdPresent");
                            }

                            public void onAdClick(g_2 arg0) {
                                Logger.debug("BaiducnInterstitialAdapter :onAdClick");
                            }

                            public void onAdFailed(String arg0) {
                                Logger.debug("BaiducnInterstitialAdapter :onAdFailed" + arg0);
                                // The failure string is appended directly, so "timeout" gives
                                // "onAdFailedtimeout".
                                BaiducnInterstitialAdapter.this.notifyLoadFailed(AcbErrors.create("BaiducnInterstitialAdapter", "onAdFailed" + arg0));
                            }

                            public void onAdDismissed() {
                                Logger.debug("BaiducnInterstitialAdapter :onAdDismissed");
                            }
                        });
                        // Reported after the listener is set and before b() starts the request.
                        BaiducnInterstitialAdapter.this.notifyLoadStarted();
                        BaiducnInterstitialAdapter.this.interstitialAd.b();
                    } catch (Exception e) {
                        // Exceptions from creating the object or starting the request become code
                        // 9 with the stack trace.
                        BaiducnInterstitialAdapter.this.notifyLoadFailed(AcbErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        super.release();
        // Posted to the main thread, so c() runs after any queued load task. If onAdReady has
        // already cleared the field, nothing is called.
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            public void run() {
                if (BaiducnInterstitialAdapter.this.interstitialAd != null) {
                    BaiducnInterstitialAdapter.this.interstitialAd.c();
                }
            }
        });
    }
}
