/*
 * Names the classes whose tables live in the main database; DatabaseHelperManager routes these
 * classes here, and MainDatabaseHelper runs them in this order.
 */
package net.vallara.autopilot.core.database;

import java.util.ArrayList;
import java.util.List;

public final class MainMigrationList {

    static final List<Class> getMigrations() {
        List<Class> migrations = new ArrayList<>();
        migrations.add(net.vallara.autopilot.core.serviceManager.event.SqliteEventStore.class);
        migrations.add(net.vallara.autopilot.core.serviceManager.userevent.store.SqlNewUserEventModel.class);
        return migrations;
    }

}
