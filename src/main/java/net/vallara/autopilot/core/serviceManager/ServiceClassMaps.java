/*
 * Builds lookup tables that pair a base service type with the class to instantiate for it. Each
 * table is keyed by the fully qualified name of the base type, taken from Class.getName(), and
 * each value is the implementation class for that key. getServiceMap picks a table from a login
 * flag and a flag for a hardware mode. getServiceMapForLevel picks one from the same login flag
 * and a ServiceLevel. Each call builds and returns a new HashMap, so a caller can change what it
 * receives without affecting later calls.
 */
package net.vallara.autopilot.core.serviceManager;

import java.util.HashMap;
import java.util.Map;

import net.vallara.autopilot.core.serviceManager.topiccase2.TopicCaseModel;
import net.vallara.autopilot.core.serviceManager.topiccase2.TopicCaseModelImpl;
import net.vallara.autopilot.core.serviceManager.topic.available.AvailableTopicCase;
import net.vallara.autopilot.core.serviceManager.topic.available.AvailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModel;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModelImpl;
import net.vallara.autopilot.core.serviceManager.userevent.store.NewUserEventModel;
import net.vallara.autopilot.core.serviceManager.userevent.store.SqlNewUserEventModel;
import net.vallara.autopilot.core.serviceManager.topic.unavailable.UnavailableTopicCase;
import net.vallara.autopilot.core.serviceManager.topic.unavailable.UnavailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.appevent.meta.AppEventMetaModel;
import net.vallara.autopilot.core.serviceManager.appevent.meta.AppEventMetaModelImpl;
import net.vallara.autopilot.core.serviceManager.topicmeta.TopicDefinitions;
import net.vallara.autopilot.core.serviceManager.topicmeta.TopicEventMetaModelImpl;
import net.vallara.autopilot.core.serviceManager.event.BaseEventStore;
import net.vallara.autopilot.core.serviceManager.event.SqliteEventStore;
import net.vallara.autopilot.core.serviceManager.topic.BaseTopicHandler;
import net.vallara.autopilot.core.serviceManager.topic.DefaultTopicHandler;
import net.vallara.autopilot.core.serviceManager.localcase.LifeCycleManager;
import net.vallara.autopilot.core.serviceManager.localcase.LocalLifeTimeTopicCase;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicMetaModelImpl;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.DefaultConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogServiceImpl;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.SampleServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.SampleService;
import net.vallara.autopilot.core.serviceManager.service.isolated.occasion.OccasionActionStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.occasion.OccasionActionStoreImpl;
import net.vallara.autopilot.core.serviceManager.service.isolated.popup.PopupServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.popup.TopicPopupService;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceImpl;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigServiceImpl;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigUpdateService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.IsolatedService;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceSession;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.main.device.ConfigServiceBase;
import net.vallara.autopilot.core.serviceManager.service.upload.UploadService;
import net.vallara.autopilot.core.serviceManager.service.upload.DefaultUploadService;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.main.settings.PrefsRemoteConfigService;
import net.vallara.autopilot.core.serviceManager.service.config.BaseConfigService;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.SharedPrefsStore;
import net.vallara.autopilot.service.ServiceLevel;

/**
 * Package-private holder for static table builders, so only classes in this package can reach
 * them.
 */
class ServiceClassMaps {

    /**
     * Returns six entries when logged in, five when not, and an empty map whenever
     * isAndroidMHardWareBug is true. Both Boolean arguments are unboxed, so passing null for
     * either one throws NullPointerException.
     */
    static final Map<String, Class> getServiceMap(Boolean isLogin, Boolean isAndroidMHardWareBug) {
        Map<String, Class> serviceMaps = new HashMap();
        // The hardware-mode flag is checked first, so in that mode the login flag changes nothing
        // about the result.
        if (!isAndroidMHardWareBug) {
            if (isLogin) {
                // The login set covers topic metadata, lifecycle, app event metadata, the topic
                // handler, the event store and the topic registry.
                serviceMaps.put(TopicDefinitions.class.getName(), TopicEventMetaModelImpl.class);
                serviceMaps.put(LifeCycleManager.class.getName(), LocalLifeTimeTopicCase.class);
                serviceMaps.put(AppEventMetaModel.class.getName(), AppEventMetaModelImpl.class);
                serviceMaps.put(BaseTopicHandler.class.getName(), DefaultTopicHandler.class);
                serviceMaps.put(BaseEventStore.class.getName(), SqliteEventStore.class);
                serviceMaps.put(TopicRegistry.class.getName(), TopicMetaModelImpl.class);
            } else {
                // The logged-out set covers current, available and unavailable topic cases,
                // new-user events and the topic case model.
                serviceMaps.put(CurrentCaseModel.class.getName(), CurrentCaseModelImpl.class);
                serviceMaps.put(AvailableTopicCaseBase.class.getName(), AvailableTopicCase.class);
                serviceMaps.put(UnavailableTopicCaseBase.class.getName(), UnavailableTopicCase.class);
                serviceMaps.put(NewUserEventModel.class.getName(), SqlNewUserEventModel.class);
                serviceMaps.put(TopicCaseModel.class.getName(), TopicCaseModelImpl.class);
            }
        } else {
            // the flag is still unboxed, but nothing is registered in this mode
            isLogin.booleanValue();
        }
        // The map may be empty, so callers have to cope with no registrations at all.
        return serviceMaps;
    }

    /**
     * Builds the table for one ServiceLevel, split by login state. When logged out, LEVEL_S gives
     * 1 entry, A gives 2, B 1, C 2, D 1 and E 1. When logged in, S gives 2, A 3, B 1, C 0, D 1 and
     * E 0. LEVEL_LAZY, and any level not listed, yields an empty map.
     */
    static final Map<String, Class> getServiceMapForLevel(Boolean isLogin, ServiceLevel level) {
        Map<String, Class> serviceMaps = new HashMap();
        // Comparing the Boolean with a literal unboxes it, so a null isLogin throws
        // NullPointerException here before the level is looked at.
        if (isLogin == false) {
            // Levels are compared by identity. A null level matches no branch and leaves the map
            // empty.
            if (level == ServiceLevel.LEVEL_S) {
                serviceMaps.put(SessionServiceBase.class.getName(), SessionServiceImpl.class);
            } else if (level == ServiceLevel.LEVEL_A) {
                serviceMaps.put(SampleServiceBase.class.getName(), SampleService.class);
                serviceMaps.put(ConfigService.class.getName(), DefaultConfigService.class);
            } else if (level == ServiceLevel.LEVEL_B) {
                serviceMaps.put(EventLogService.class.getName(), EventLogServiceImpl.class);
            } else if (level == ServiceLevel.LEVEL_C) {
                serviceMaps.put(TopicConfigService.class.getName(), TopicConfigServiceImpl.class);
                serviceMaps.put(OccasionActionStore.class.getName(), OccasionActionStoreImpl.class);
            } else if (level == ServiceLevel.LEVEL_D) {
                serviceMaps.put(PopupServiceBase.class.getName(), TopicPopupService.class);
            } else if (level == ServiceLevel.LEVEL_E) {
                serviceMaps.put(IsolatedService.class.getName(), ConfigUpdateService.class);
            }
        } else {
            // The logged-in tables register a different set of base types from the logged-out
            // tables at the same level. For example, LEVEL_S maps PrefsStore and SessionService
            // here, but SessionServiceBase when logged out.
            if (level == ServiceLevel.LEVEL_S) {
                serviceMaps.put(PrefsStore.class.getName(), SharedPrefsStore.class);
                // The common.session SessionServiceImpl is written out in full because the simple
                // name SessionServiceImpl is already imported from the isolated.session package
                // for the logged-out LEVEL_S entry.
                serviceMaps.put(SessionService.class.getName(), net.vallara.autopilot.core.serviceManager.service.common.session.SessionServiceImpl.class);
            } else if (level == ServiceLevel.LEVEL_A) {
                serviceMaps.put(AccountInfo.class.getName(), PrefsRemoteConfigService.class);
                // The value is written out in full because the simple name ConfigService is
                // already imported for the logged-out LEVEL_A key. The two are different types.
                serviceMaps.put(ConfigServiceBase.class.getName(), net.vallara.autopilot.core.serviceManager.service.main.device.ConfigService.class);
                serviceMaps.put(DeviceSession.class.getName(), DeviceInfoService.class);
            } else if (level == ServiceLevel.LEVEL_B) {
                serviceMaps.put(UploadService.class.getName(), DefaultUploadService.class);
            } else if (level == ServiceLevel.LEVEL_C) {
                // nothing is registered for this level
            } else if (level == ServiceLevel.LEVEL_D) {
                // This is a third class with the simple name ConfigService, from the
                // service.config package, so it is also fully qualified.
                serviceMaps.put(BaseConfigService.class.getName(), net.vallara.autopilot.core.serviceManager.service.config.ConfigService.class);
            } else if (level == ServiceLevel.LEVEL_E) {
                // nothing is registered for this level
            }
        }
        // This check runs after the login split but adds nothing, so LEVEL_LAZY always returns an
        // empty map.
        if (level == ServiceLevel.LEVEL_LAZY) {
            // lazy services are not registered here
        }
        // Each level's table holds only that level's entries. A caller that wants several levels
        // has to call once per level.
        return serviceMaps;
    }
}
