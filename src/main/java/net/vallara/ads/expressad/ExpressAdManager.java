/*
 * A single AdManager for the express ad type. It makes an ExpressAdLoader for each placement name
 * it is given and builds fake express ads from the placement name. filterAds ignores its input and
 * returns an empty list. The class also holds the ad classes passed to it and an enabled flag.
 */
package net.vallara.ads.expressad;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.fake.FakeAdSource;
import net.vallara.ads.fake.FakeExpressAd;
import net.vallara.ads.load.AdManager;
import net.vallara.ads.load.AdType;

/**
 * Manager for express ads; creates express ad loaders.
 */
public class ExpressAdManager extends AdManager {

    private static ExpressAdManager instance;

    /**
     * Made lazily on first call. The method is synchronized, so callers on different threads
     * cannot create two instances.
     */
    public static synchronized ExpressAdManager getInstance() {
        if (instance == null) {
            instance = new ExpressAdManager();
        }
        return instance;
    }

    private ExpressAdManager() {
        super(AdType.EXPRESS);
    }

    @Override
    protected <T extends AcbAd> List<T> filterAds(List<AcbAd> ads) {
        return new ArrayList<>();
    }

    public ExpressAdLoader createLoader(String placementName) {
        return new ExpressAdLoader(placementName);
    }




    private static Class[] adClasses;

    /**
     * Stores the given ad classes.
     * @param classes
     */
    public void setAdClasses(Class... classes ){
        // The varargs array is stored as given, in a static field shared by the class.
        adClasses = classes;
    }

    /**
     * Nothing in this class assigns it, so isEnabled returns false.
     */
    private boolean enabled;

    public boolean isEnabled(){
        return enabled;
    }

    @Override
    protected AcbAd createAd(String placementName) {
        return new FakeExpressAd(FakeAdSource.createSource(placementName));
    }
}
