/*
 * Opens the per-topic AutoPilot.db at schema version 6 and builds or upgrades it by running the
 * Migration classes from MainMigrationList, the same list DatabaseHelperManager checks to route
 * classes to this database.
 */
package net.vallara.autopilot.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.Topic;

public class MainDatabaseHelper extends AbstractDatabaseHelper {

    MainDatabaseHelper(@NonNull Context context, @NonNull Topic topic) {
        super(context, topic, "AutoPilot.db", 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.runCreateMigrations(MainMigrationList.getMigrations(), db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.runUpgradeMigrations(MainMigrationList.getMigrations(), db, oldVersion, newVersion);
    }
}
