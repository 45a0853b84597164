/*
 * Turns placement ad requests into express ads for the caller. loadAds hands requestAds to a
 * ThreadManager worker. When the request succeeds, its callback passes every non-null ad through
 * wrapAd and gives the list to the caller's LoadListener. The controller comes from the
 * ExpressAdManager singleton and is made once per loader, on first use. createAd supplies fake
 * express ads built from the placement id.
 */
package net.vallara.ads.expressad;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.expressad.nativead.NativeExpressAd;
import net.vallara.ads.fake.FakeAdSource;
import net.vallara.ads.fake.FakeExpressAd;
import net.vallara.ads.load.PlacementAdRequest;
import net.vallara.ads.load.PlacementConfig;
import net.vallara.ads.load.PlacementController;

/**
 * Loads express ads for a placement.
 *
 */
public class ExpressAdLoader extends PlacementAdRequest {

    public ExpressAdLoader(String placementName) {
        super(placementName);
    }

    /**
     * Null entries are skipped. An ad that is neither an ExpressAd nor an AcbNativeAd makes wrapAd
     * return null, and that null is still added. Reading the config through getController()
     * creates the controller if it does not exist yet.
     */
    private List<ExpressAd> toExpressAds(List<AcbAd> acbNativeAds) {
        List<ExpressAd> expressAds = new ArrayList<>();
        for (AcbAd ad : acbNativeAds) {
            if (ad != null) {
                ExpressAd wrapped = wrapAd(ad, getController().getConfig());
                expressAds.add(wrapped);
            }
        }
        return expressAds;
    }

    /**
     * An ExpressAd is returned as it is. An AcbNativeAd is wrapped in a NativeExpressAd that
     * shares the placement config. A null ad, or any other type, gives null.
     */
    static ExpressAd wrapAd(AcbAd ad, PlacementConfig config) {
        if (ad != null) {
            if (ad instanceof ExpressAd) {
                return (ExpressAd) ad;
            } else if (ad instanceof AcbNativeAd) {
                return new NativeExpressAd((AcbNativeAd) ad, config);
            }
        }
        return null;
    }

    /**
     * Synchronized so that callers on the worker thread and on other threads see one controller,
     * created once.
     */
    @Override
    protected synchronized PlacementController getController() {
        if (controller == null) {
            controller = ExpressAdManager.getInstance().createController(placementName, placementId);
        }
        return controller;
    }

    /**
     * Returns at once, because the request runs on a ThreadManager thread. With a null listener,
     * requestAds gets a null callback and nothing is reported back.
     */
    public void loadAds(final int count, final LoadListener listener) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Callback callback = null;
                if (listener != null) {
                    callback = new Callback() {
                        @Override
                        public void onLoaded(PlacementAdRequest request, List<AcbAd> ads) {
                            // The request handed back is cast to ExpressAdLoader. The raw AcbAd
                            // list is converted before it reaches the listener.
                            listener.onLoaded((ExpressAdLoader) request, toExpressAds(ads));
                        }

                        @Override
                        public void onError(PlacementAdRequest request, AcbError error) {
                            listener.onError((ExpressAdLoader) request, error);
                        }
                    };
                }
                requestAds(count, callback);
            }
        });
    }

    /**
     * Ads made here are fake express ads whose source is built from this loader's placement id.
     */
    @Override
    protected AcbAd createAd() {
        return new FakeExpressAd(FakeAdSource.createSource(placementId));
    }

    public interface LoadListener {
        public void onLoaded(ExpressAdLoader expressAdLoader, List<ExpressAd> expressAds);

        public void onError(ExpressAdLoader expressAdLoader, AcbError error);
    }
}
