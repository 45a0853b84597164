package net.vallara.autopilot;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.OccasionActionImpl;
import net.vallara.autopilot.server.AutopilotServer;
import net.vallara.autopilot.utils.ProviderUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OccasionActionTest {
    private static final AutopilotServer SERVER = RemoteTestSupport.startServer();

    /**
     * The actions of the occasion type that the trigger topic's constraint lets through now.
     */
    private static ArrayList<OccasionActionImpl> testNow(Application app, String triggerKey, int occasionType) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_KEY_TRIGGER_KEY", triggerKey);
        extras.putInt("EXTRA_KEY_OCCASION_TYPE", occasionType);
        Bundle answer = ProviderUtils.callProvider(app, AutopilotProvider.getAuthority(app),
                "CALL_GET_OCCASION_ACTIONS_TEST_NOW", null, extras);
        answer.setClassLoader(OccasionActionImpl.class.getClassLoader());
        ArrayList<OccasionActionImpl> actions = answer.getParcelableArrayList("CALL_GET_OCCASION_ACTIONS_TEST_NOW");
        return actions == null ? new ArrayList<OccasionActionImpl>() : actions;
    }

    @Test
    public void performedActionIsKeptAndRefusedByItsTriggersWithinTheirIntervals() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        RemoteTestSupport.init(app);
        OccasionActionImpl action = new OccasionActionImpl(1, "reward-1", "show_reward_ad", 2.0);
        action.setContext(app);
        action.logPerform();

        // the store keeps what was performed, with its id, value and time
        assertTrue(RemoteTestSupport.await(0, () -> app.getSharedPreferences("autopilot_occasion_actions", 0)
                .getString("show_reward_ad", "").contains("\"id\":\"reward-1\",\"value\":2.0")));
        // performed just now: the popup trigger (rtot_popup, an hour) and the splash one (life_time,
        // once a day) refuse it; a key that names no topic has no actions
        assertTrue(testNow(app, "topic-7w1p0pup1", 1).isEmpty());
        assertTrue(testNow(app, "topic-7xgwz07ed", 1).isEmpty());
        assertTrue(testNow(app, "no-such-topic", 1).isEmpty());
    }
}
