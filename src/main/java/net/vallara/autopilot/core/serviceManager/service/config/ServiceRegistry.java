/*
 * Supplies the fixed list of classes that ConfigService resolves into config callbacks. The order
 * here is the order in which those callbacks receive a config.
 */
package net.vallara.autopilot.core.serviceManager.service.config;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.appevent.meta.AppEventMetaModel;
import net.vallara.autopilot.core.serviceManager.localcase.LifeCycleManager;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topic.BaseTopicHandler;
import net.vallara.autopilot.core.serviceManager.topicmeta.TopicDefinitions;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceSession;

// Classes that are notified once a local config has been generated.
class ServiceRegistry {
    /**
     * Builds a new list on each call, so a caller can change it without affecting others. Each
     * class must be cacheable or managed, or ConfigService skips it.
     */
    static final List<Class> getServiceClasses() {
        List<Class> classList = new ArrayList<Class>();
        classList.add(TopicDefinitions.class);
        classList.add(LifeCycleManager.class);
        classList.add(AppEventMetaModel.class);
        classList.add(BaseTopicHandler.class);
        classList.add(TopicRegistry.class);
        classList.add(AccountInfo.class);
        classList.add(DeviceSession.class);
        return classList;
    }
}
