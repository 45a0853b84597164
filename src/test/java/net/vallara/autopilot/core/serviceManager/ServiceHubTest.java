package net.vallara.autopilot.core.serviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.event.SqliteEventStore;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.SharedPrefsStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.CaseFactory;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.main.settings.PrefsRemoteConfigService;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceHubTest {

    @Test
    public void initRegistersTheServicesOfEachLevel() {
        ServiceHub serviceManager = new ServiceHub();
        serviceManager.init(RuntimeEnvironment.getApplication());

        // shared services come from the common registry, isolated ones from the account's manager
        assertTrue(serviceManager.getCommonService().getService(PrefsStore.class) instanceof SharedPrefsStore);
        ServiceManager account = serviceManager.getDefaultService();
        assertTrue(account.getService(AccountInfo.class) instanceof PrefsRemoteConfigService);
        assertTrue(account.getService(SessionServiceBase.class) != null);
        assertTrue(account.getService(TopicConfigService.class) != null);
        // the same instance is handed out on every lookup
        assertSame(account.getService(AccountInfo.class), account.getService(AccountInfo.class));
        // defaults of the remote settings before any config arrives: seconds, as the callers use them
        AccountInfo settings = account.getService(AccountInfo.class);
        assertEquals(10, settings.getSessionEndDelay());
        assertEquals(3600, settings.getTimerInterval());
        assertFalse(settings.isSupportLanguages());
    }

    @Test
    public void caseSelectionFollowsTheLanguageRules() {
        JsonObject config = JsonParser.parseString("{\"case_id\":\"rule-1\",\"case_type\":\"text_rtot\","
                + "\"variations\":{\"title\":{\"type\":\"string\",\"value\":\"a\",\"language\":\"en\",\"langs\":[\"en\"]}}}")
                .getAsJsonObject();

        // a multi-language rtot case is dropped unless both the topic and the account support languages
        assertNull(CaseFactory.createTopicCase("t", config, false, true, false));
        TopicCase kept = CaseFactory.createTopicCase("t", config, false, true, true);
        assertEquals("rule-1", kept.getCaseId());
        assertTrue(kept.getVariations().getAsJsonObject("title").has("language"));

        // other case types are kept, with the language fields stripped where languages aren't supported
        config.addProperty("case_type", "normal");
        TopicCase stripped = CaseFactory.createTopicCase("t", config, false, true, false);
        assertFalse(stripped.getVariations().getAsJsonObject("title").has("language"));
        assertFalse(stripped.getVariations().getAsJsonObject("title").has("langs"));
        assertTrue(config.getAsJsonObject("variations").getAsJsonObject("title").has("language"));

        // a case id that is neither a rule nor a case id builds nothing
        config.addProperty("case_id", "x-7");
        assertNull(CaseFactory.createTopicCase("t", config, false, false, false));

        // life-time and one-day cases are recorded when fetched, one-time and popup cases when read
        assertTrue(TopicType.LOCAL_LIFE_TIME.isAssignedOnFetch());
        assertTrue(TopicType.ONE_DAY.isAssignedOnFetch());
        assertFalse(TopicType.ONE_TIME.isAssignedOnFetch());
        assertFalse(TopicType.OBJECTS.isAssignedOnFetch());
        assertFalse(TopicType.RTOT_POPUP.isAssignedOnFetch());
    }

    @Test
    public void eventStoreKeepsEventsApartByFixFlag() {
        Application app = RuntimeEnvironment.getApplication();
        SqliteEventStore store = new SqliteEventStore();
        assertTrue(store.init(app, Topic.DEFAULT));

        assertTrue(store.insertEvent(AutopilotEventData.builder(app, "first", 0).setAccountId("").build()));
        assertTrue(store.insertEvent(AutopilotEventData.builder(app, "held", 0).setAccountId("").setNeedToFix(true).build()));
        assertTrue(store.insertEvent(AutopilotEventData.builder(app, "second", 0).setAccountId("").build()));

        List<AutopilotEventData> ready = store.queryEvents(false, false, null);
        assertEquals(2, ready.size());
        assertEquals("first", ready.get(0).getName());
        assertEquals("second", ready.get(1).getName());
        assertEquals(1, store.queryEvents(false, true, null).size());
        assertEquals(0, store.queryEvents(true, false, null).size());

        // ignored events are left out of a query; deleted ones are gone
        assertEquals(1, store.queryEvents(false, false, Collections.singletonList(ready.get(0))).size());
        assertTrue(store.deleteEvents(false, Collections.singletonList(ready.get(0))));
        assertEquals(1, store.countEvents(false, null));
        assertEquals("second", store.queryEvents(false, false, null).get(0).getName());
    }
}
