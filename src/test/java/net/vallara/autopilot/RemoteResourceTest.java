package net.vallara.autopilot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonParser;

import net.vallara.autopilot.server.AutopilotServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteResourceTest {
    private static final AutopilotServer SERVER = RemoteTestSupport.startServer();

    @Test
    public void resourceOfFetchedCaseIsDownloadedOnceAndRead() throws Exception {
        byte[] image = "banner image".getBytes(StandardCharsets.UTF_8);
        SERVER.putFile("/res/banner.png", image);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(image)));
        // the popup topic's resources are preloaded after each fetch
        SERVER.addCase("topic-7w1p0pup1", "case-popup", JsonParser.parseString(
                "{\"body\": {\"type\": \"string\", \"value\": \"New banner\"},"
                        + " \"banner\": {\"type\": \"url\", \"value\": \"" + SERVER.getBaseUrl() + "/res/banner.png\","
                        + " \"checksum\": \"" + md5 + "\"}}").getAsJsonObject());
        Application app = RuntimeEnvironment.getApplication();
        RemoteTestSupport.init(app);

        final ConfigStore popup = Autopilot.getInstance().getTopic("topic-7w1p0pup1");
        assertTrue(RemoteTestSupport.await(0, () -> popup.getFileSource("banner") != null));
        FileSource banner = popup.getFileSource("banner");
        assertEquals(FileSource.FILE_PATH_TYPE_FILESYSTEM, banner.getFilePathType());
        assertArrayEquals(image, Files.readAllBytes(new File(banner.getFilePath()).toPath()));

        // a later fetch of the same case takes the cached file
        final int fetches = SERVER.getFetchRequests().size();
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(RemoteTestSupport.await(0, () -> SERVER.getFetchRequests().size() > fetches));
        RemoteTestSupport.await(0, () -> false);
        assertEquals(banner.getFilePath(), popup.getFileSource("banner").getFilePath());
        assertEquals(1, SERVER.getFileRequestCount("/res/banner.png"));
    }
}
