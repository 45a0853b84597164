/*
 * Keeps a single process-wide bridge between placements and GDT RewardVideoAD objects. loadAd
 * checks the current activity, the placement ids and the requirements, reporting any failure
 * immediately. Otherwise it posts work to the ThreadManager handler, which builds the SDK object
 * with a listener and stores it in adMap before loading. SDK callbacks are translated into loaded,
 * rewarded, shown, closed, clicked or failed notifications for that placement. showAd later looks
 * the stored video up by placement, and removeAd drops it. The activity reference and the
 * last-created video are shared fields that every load overwrites.
 */
package net.vallara.ads.adadapter.GdtRewardedVideoAdapter;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.vallara.AcbSdk;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.AdProvider;
import net.vallara.ads.base.AdValidator;
import net.vallara.autopilot.core.AppContext;
import net.vallara.ads.common.device.ConfigUtils;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class GdtRewardedVideoManager extends AdProvider {

    /**
     * Weak reference to the activity that was current at the latest loadAd call; every load
     * replaces it, and it does not keep the activity alive.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The most recently created video; each load replaces it, while adMap keeps one per placement.
     */
    private RewardVideoAD rewardVideoAd;

    private static volatile GdtRewardedVideoManager instance;

    /**
     * Videos keyed by placement. A later load for the same placement replaces the earlier entry,
     * and removeAd drops it.
     */
    private Map<String, RewardVideoAD> adMap = new HashMap<>();

    private GdtRewardedVideoManager() {}

    /**
     * Double-checked lazy singleton; the volatile field makes the fully built instance visible to
     * other threads.
     */
    static GdtRewardedVideoManager getInstance() {
        if (instance == null) {
            synchronized (GdtRewardedVideoManager.class) {
                if (instance == null) {
                    instance = new GdtRewardedVideoManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void showAd(String placement, final AdInstance adInstance) {
        // A placement with no stored video, or a null entry, makes show do nothing and emit no
        // callback.
        if (adMap.containsKey(placement)) {
            RewardVideoAD rewardVideoAD = adMap.get(placement);
            if (rewardVideoAD != null) {
                rewardVideoAD.showAD();
            }
        }
    }

    @Override
    protected void loadAd(final String placement, final LoadListener adLoader) {

        // Every listener passed here must be a GdtRewardedVideoAdapter, or the cast throws
        // ClassCastException.
        final AdConfig adConfig = ((GdtRewardedVideoAdapter) adLoader).getConfig();

        // The activity is captured before validation, so getActivity reflects this call even when
        // the load then fails.
        activityRef = new WeakReference<>(AcbSdk.getInstance().getCurrentActivity());
        final Activity activity = activityRef.get();
        if (activity == null) {
            Logger.error("Gdt Interstitial Adapter onLoad() must have activity");
            notifyLoadFailed(placement, AcbErrors.create(23));
            return;
        }
        if (adConfig.getPlacementIds().length <= 0) {
            Logger.debug("Gdt Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(placement, AcbErrors.create(15));
            return;
        }
        // Unmet config requirements fail the load with error 14.
        if (!AdValidator.isValid(AppContext.getContext(), adConfig.getRequirements())) {
            notifyLoadFailed(placement, AcbErrors.create(14));
            return;
        }
        // SDK objects are created and loaded on the ThreadManager handler's thread, while the
        // failures above are reported synchronously on the caller's thread.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // videoStartMuted defaults to true when the vendor config lacks it.
                boolean isVideoStartMuted = ConfigUtils.getBoolean(adConfig.getVendorConfig(), true, new String[]{"videoStartMuted"});

                RewardVideoADListener listener = new RewardVideoADListener() {

                    @Override
                    public void onADLoad() {
                        Logger.info("AcbGdtRewardAd", "onADLoad");
                    }

                    // The load counts as successful only once the video is cached, not at
                    // onADLoad, so playback media is ready when the placement is reported loaded.
                    @Override
                    public void onVideoCached() {
                        Logger.info("AcbGdtRewardAd", "onVideoCached");
                        notifyLoaded(placement);
                    }

                    @Override
                    public void onReward(Map<String, Object> arg0) {
                        Logger.info("AcbGdtRewardAd", "onAdRewarded");
                        notifyRewarded(placement);
                    }

                    @Override
                    public void onADShow() {
                        Logger.info("AcbGdtRewardAd", "onAdDisplayed");
                        notifyShown(placement);
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onError(AdError error) {
                        String errorMessage;
                        // A null error still becomes a load failure, with a fixed message in place
                        // of code and text.
                        if (error == null) {
                            errorMessage = "Gdt Error null";
                        } else {
                            errorMessage = "Gdt Error code " + error.getErrorCode() + " Error msg " + error.getErrorMsg();
                        }
                        notifyLoadFailed(placement, AcbErrors.create("GdtRewardedVideo", errorMessage));
                    }

                    @Override
                    public void onADExpose() {

                    }

                    @Override
                    public void onADClose() {
                        Logger.info("AcbGdtRewardAd", "onAdClosed");
                        notifyClosed(placement);
                    }

                    @Override
                    public void onADClick() {
                        Logger.info("AcbGdtRewardAd", "onAdClicked");
                        notifyClicked(placement);
                    }
                };
                // The flag only selects the SDK constructor; the extra false argument is passed in
                // the muted case alone.
                if (isVideoStartMuted) {
                    rewardVideoAd = new RewardVideoAD(activity, adConfig.getPlacementIds()[0], listener, false);
                } else {
                    rewardVideoAd = new RewardVideoAD(activity, adConfig.getPlacementIds()[0], listener);
                }
                ((AdLoader) adLoader).notifyLoadStarted();
                // The entry is stored before loadAD, so showAd can find the video as soon as the
                // cached callback reports it loaded.
                adMap.put(placement, rewardVideoAd);
                rewardVideoAd.loadAD();
            }
        });
    }

    @Override
    protected void removeAd(String placement, AdInstance adInstance) {
        adMap.remove(placement);
    }

    @Override
    protected void cancelLoad(String placement, LoadListener adLoader) {

    }

    public boolean isEnabled() {
        return true;
    }

    public Activity getActivity() {
        return activityRef.get();
    }
}
