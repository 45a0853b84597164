/*
 * Adapts the GDT rewarded-video SDK to the ad loading framework. It checks OS support, sets cache
 * parameters, and starts SDK initialization on the shared ThreadManager handler. A load is
 * forwarded to the GdtRewardedVideoManager singleton with this adapter as the listener, and each
 * loaded ad is wrapped in a GdtRewardedVideoAd.
 */
package net.vallara.ads.adadapter.GdtRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import net.vallara.ads.adadapter.GdtInitializer;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdProvider;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class GdtRewardedVideoAdapter extends AdLoader implements AdProvider.LoadListener {

	/**
	 * 构造函数，由广告系统调用
	 */
	public GdtRewardedVideoAdapter(Context context, AdConfig adConfig) {
		super(context, adConfig);
	}

	/**
	 * 检查当前系统版本是否受支持
	 */
	public static boolean initSDK(Context context) {
		// API level 9 is the lowest accepted; anything older makes the adapter unavailable.
		if (Build.VERSION.SDK_INT < 9) {
			Logger.debug("Failed to Create Ad, The Android version wasn't supported! Baidu support version is 9");
			return false;
		}
		return true;
	}

	public static void initializeSDK(Application application, final Runnable callback) {
		// Passes the shared ThreadManager handler to the initializer alongside the callback.
		GdtInitializer.initialize(application, callback, ThreadManager.getInstance().getHandler());
	}

	@Override
	public AdProvider.AdInstance createAd(AdConfig adConfig) {
		return new GdtRewardedVideoAd(adConfig);
	}

	protected boolean isSdkReady() {
		return GdtInitializer.isInitialized();
	}

	@Override
	public void configureCache() {
		vendorConfig.setCacheParams(60 * 60, 100, 5);
	}

	@Override
	public void onLoad() {
		// An empty placement list fails the load at once with error 15, so the manager never
		// indexes element 0 of an empty array.
		if (vendorConfig.getPlacementIds().length <= 0) {
			Logger.debug("Gdt reward Adapter onLoad() must have plamentId");
			notifyLoadFailed(AcbErrors.create(15));
			return;
		}
		// Only the first placement id is used. The manager casts this listener back to
		// GdtRewardedVideoAdapter to read its config.
		GdtRewardedVideoManager.getInstance().requestLoad(vendorConfig.getPlacementIds()[0], this);
	}

    @Override
    public void release() {
        super.release();
        // The length check guards the [0] index, so releasing an adapter that has no placements
        // does not throw.
        if (vendorConfig.getPlacementIds().length > 0) {
            GdtRewardedVideoManager.getInstance().cancelLoadRequest(vendorConfig.getPlacementIds()[0], this);
        }
    }
}
