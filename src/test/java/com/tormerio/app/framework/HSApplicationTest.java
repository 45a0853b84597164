package com.tormerio.app.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tormerio.commons.config.AppConfig;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.utils.DataBundle;
import com.tormerio.commons.utils.NotificationArgs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class HSApplicationTest {

    @Test
    public void readsTheShippedConfigByKeyPath() {
        assertEquals("gemmine-local", AppConfig.getString("", new String[]{"libCommons", "Analytics", "UMAppKey"}));
        assertEquals(2, AppConfig.getInt(5, new String[]{"Application", "Config", "Modules", "AdSwitch", "CloseInterstitial", "IntervalMinute"}));
        assertTrue(AppConfig.getBoolean(false, new String[]{"Application", "Config", "Modules", "FrontShowInterstitial", "AdSwitch"}));
        List<?> topics = AppConfig.getList("Application", "BytePower", "ABTestTopic");
        assertEquals("topic-7xgwz07ed", ((Map<?, ?>) topics.get(0)).get("TopicId"));
        // an empty path, a missing key and a value of another type give the default
        assertEquals("hidden", AppConfig.getString("hidden", new String[]{}));
        assertEquals(7, AppConfig.getInt(7, new String[]{"Application", "Missing"}));
        assertTrue(AppConfig.getBoolean(true, new String[]{"libCommons", "Analytics", "UMAppKey"}));
    }

    @Test
    public void sessionNotificationsReachTheirObservers() {
        final List<String> received = new ArrayList<>();
        NotificationObserver observer = new NotificationObserver() {
            @Override
            public void onReceive(String name, DataBundle bundle) {
                received.add(name);
            }
        };
        NotificationCenter.addObserver("hs.app.session.SESSION_START", observer);
        NotificationCenter.addObserver("hs.app.session.SESSION_END", observer);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertEquals(1, received.size());
        second.pause().stop();
        assertEquals(2, received.size());
        assertEquals("hs.app.session.SESSION_START", received.get(0));
        assertEquals("hs.app.session.SESSION_END", received.get(1));
        NotificationCenter.removeObserver(observer);

        // a posted bundle reaches a readable observer; a removed observer hears nothing more
        final List<Integer> values = new ArrayList<>();
        NotificationObserver readable = new NotificationObserver() {
            @Override
            public void onReceive(String name, DataBundle bundle) {
                values.add(bundle.getInt("coinValue"));
            }
        };
        NotificationCenter.addObserver("notification_refresh_red_pack", readable);
        NotificationArgs arguments = new NotificationArgs();
        arguments.putInt("coinValue", 42);
        NotificationCenter.post("notification_refresh_red_pack", arguments);
        NotificationCenter.removeObserver(readable);
        NotificationCenter.post("notification_refresh_red_pack", arguments);
        assertEquals(1, values.size());
        assertEquals(42, (int) values.get(0));
    }

    @Test
    public void fetchIdHandsTheSameIdToEveryListenerOnTheMainThread() throws Exception {
        final List<String> ids = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        HSApplication.fetchId(new HSApplication.CustomerUserIdListener() {
            @Override
            public void onGetCustomerUserID(String id) {
                ids.add(id);
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (ids.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ids.size());
        assertNotNull(ids.get(0));
        assertFalse(ids.get(0).isEmpty());
        assertTrue(onMain.get(0));
        HSApplication.addCustomerUserIdListener(new HSApplication.CustomerUserIdListener() {
            @Override
            public void onGetCustomerUserID(String id) {
                ids.add(id);
            }
        });
        assertEquals(ids.get(0), ids.get(1));
    }
}
