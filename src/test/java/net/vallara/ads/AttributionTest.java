package net.vallara.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.tormerio.app.framework.HSApplication;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adserver.attribution.AttributionListener;
import net.vallara.ads.adserver.attribution.AttributionManager;
import net.vallara.ads.adserver.model.AttributionInfo;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.event.EventDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * From the second start on, AttributionManager asks the ad server where the install came from,
 * signed with its key; the answer is kept and handed to the listener. At start the SDK also sends
 * the custom events kept from failed uploads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class AttributionTest extends AdTestSupport {

    @Test
    public void asksTheServerFromTheSecondStart() throws Exception {
        new EventDbHelper(RuntimeEnvironment.getApplication()).insertEvent("", "{\"event_name\": \"kept_event\"}");
        appConfig(null);
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server.setAttribution("device-1", "media-a", "channel-b", "campaign-c", "adset-d");
        final List<String> results = new ArrayList<>();
        AttributionListener listener = new AttributionListener() {
            public void onAttributionSuccess(AttributionInfo info) {
                results.add(info.campaign_id + "/" + info.adset_id);
            }

            public void onAttributionFailure(AcbError error) {
                results.add("failed " + error.getCode());
            }
        };
        AttributionManager first = new AttributionManager(context);
        first.setListener(listener);
        first.requestAttribution();
        assertEquals(0, results.size());

        AttributionManager second = new AttributionManager(context);
        second.setListener(listener);
        second.requestAttribution();
        await(() -> !results.isEmpty());
        assertEquals("[campaign-c/adset-d]", results.toString());
        await(() -> server.getCustomEvents().toString().contains("kept_event"));
    }
}
