/*
 * getClasses returns a new, modifiable list on each call, holding CurrentCaseModel,
 * SampleServiceBase and TopicConfigService in that fixed order. A caller can change its list
 * without affecting later calls.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config2;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModel;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.SampleServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;

class ServiceClasses {
    final static List<Class> getClasses() {
        List<Class> classes = new ArrayList<>();
        classes.add(CurrentCaseModel.class);
        classes.add(SampleServiceBase.class);
        classes.add(TopicConfigService.class);
        return classes;
    }
}
