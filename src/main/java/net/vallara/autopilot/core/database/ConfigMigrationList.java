/*
 * Lists the model and store classes whose tables belong to the config database.
 * ConfigDatabaseHelper creates and upgrades them in this order, skipping any class that doesn't
 * implement Migration. Any class not on MainMigrationList is also sent to this database by
 * DatabaseHelperManager.
 */
package net.vallara.autopilot.core.database;

import java.util.ArrayList;
import java.util.List;

public final class ConfigMigrationList {
    static final List<Class> getMigrations() {
        // Each call builds a new list; order matters, since the helper runs entries first to last
        // and an instantiation failure skips every entry after it.
        List<Class> migrations = new ArrayList<>();
        migrations.add(net.vallara.autopilot.core.serviceManager.topicmeta.TopicEventMetaModelImpl.class);
        migrations.add(net.vallara.autopilot.core.serviceManager.localcase.LocalLifeTimeTopicCase.class);
        migrations.add(net.vallara.autopilot.core.serviceManager.appevent.meta.AppEventMetaModelImpl.class);
        migrations.add(net.vallara.autopilot.core.serviceManager.topic.DefaultTopicHandler.class);
        migrations.add(net.vallara.autopilot.core.serviceManager.topicmeta2.TopicMetaModelImpl.class);
        migrations.add(net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModelImpl.class);
        migrations.add(net.vallara.autopilot.core.serviceManager.topic.available.AvailableTopicCase.class);
        migrations.add(net.vallara.autopilot.core.serviceManager.topic.unavailable.UnavailableTopicCase.class);
        migrations.add(net.vallara.autopilot.core.serviceManager.topiccase2.TopicCaseModelImpl.class);
        migrations.add(net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfoModelImp.class);
        return migrations;
    }
}
