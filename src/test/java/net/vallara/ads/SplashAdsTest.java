package net.vallara.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.tormerio.app.framework.HSApplication;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.splash.SplashAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SplashAds.show takes the strategy the ad server gives the placement and shows its vendor's
 * splash in the container; a placement without config fails at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class SplashAdsTest extends AdTestSupport {

    @Test
    public void showsTheServersStrategyInTheContainer() throws Exception {
        appConfig("{\"splashAds\": {\"Launch\": {\"adServerKey\": \"Launch\", \"waterfall\": [{\"timeout\": 5000, \"vendorIds\": ["
                + "{\"adType\": \"nosuchsplash\", \"id\": [\"local\"]}]}]}}}");
        server.setStrategy("Launch", 7, "[{\"vendorIds\": [{\"vendor\": \"testnet\", \"adformat\": 4, \"id\": [\"server\"], \"ecpm\": 3}]}]",
                "[{\"vendorIds\": [{\"adType\": \"testnetsplash\", \"id\": [\"server\"]}]}]");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        List<String> calls = new ArrayList<>();
        SplashAds.show(activity, container, "Launch", "launch", recorder(calls));
        await(() -> calls.contains("shown"));
        findText(container, "Splash").performClick();
        assertEquals("[loaded, shown, clicked]", calls.toString());

        List<String> failed = new ArrayList<>();
        SplashAds.show(activity, container, "NoSuchPlacement", "launch", recorder(failed));
        assertEquals("[failed 2]", failed.toString());
    }
}
