package com.ad.adcaffe.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ad.adcaffe.Model.Ad;

import net.vallara.ads.server.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackResendTest {

    @Test
    public void failedImpressionIsKeptAndSentAgainWhenTheSdkStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdServer down = new AdServer();
        int port = Integer.parseInt(down.getBaseUrl().substring(down.getBaseUrl().lastIndexOf(':') + 1));
        down.stop();
        Ad ad = new Ad();
        ad.adid = "a1";
        ad.imptracers = new ArrayList<>(Collections.singletonList(
                "http://127.0.0.1:" + port + "/track?adid=a1&ev=imp&impid={impid}&pid={placementid}"));

        new TrackReporter(app).reportImpression(ad, "banner", "pid-1");
        for (int i = 0; i < 200 && TrackStorage.getInstance(app).count() == 0; i++) {
            Thread.sleep(25);
        }
        assertEquals(1, TrackStorage.getInstance(app).count());

        AdServer server = new AdServer(port);
        try {
            AdCaffeManager.init(app, "pub-1");
            assertEquals("pub-1", AdCaffeManager.publisherID);
            assertEquals(app.getPackageName(), AdCaffeManager.bundleName);
            for (int i = 0; i < 200 && server.getTracks().isEmpty(); i++) {
                Thread.sleep(25);
            }
            Map<String, String> track = server.getTracks().get(0);
            assertEquals("imp", track.get("ev"));
            assertEquals("pid-1", track.get("pid"));
            assertEquals(TrackUrlBuilder.impIdByAdId.get("a1"), track.get("impid"));
            assertTrue(track.get("impid").matches("[0-9A-F]{32}"));
            assertEquals(0, TrackStorage.getInstance(app).count());
        } finally {
            server.stop();
        }
    }
}
