/*
 * Opens the per-topic AutoPilotConfig.db at schema version 3 and builds or upgrades it by running
 * every Migration class from ConfigMigrationList through the base class's helpers.
 */
package net.vallara.autopilot.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.Topic;

public class ConfigDatabaseHelper extends AbstractDatabaseHelper {

    public ConfigDatabaseHelper(@NonNull Context context, @NonNull Topic topic) {
        // When this version is higher than the one stored in an existing file, SQLiteOpenHelper
        // calls onUpgrade with both numbers.
        super(context, topic, "AutoPilotConfig.db", 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.runCreateMigrations(ConfigMigrationList.getMigrations(), db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.runUpgradeMigrations(ConfigMigrationList.getMigrations(), db, oldVersion, newVersion);
    }
}
