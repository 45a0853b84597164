/*
 * Base SQLiteOpenHelper for the per-topic databases. It derives the file name from the topic,
 * turns on write-ahead logging on API 16 and later, and sends both readable and writable requests
 * to one writable database held through a SoftReference. Subclasses implement onCreate and
 * onUpgrade by passing a list of Migration classes to runCreateMigrations or runUpgradeMigrations,
 * which create an instance of each class and hand it the database in list order.
 */
package net.vallara.autopilot.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.Topic;

import java.lang.ref.SoftReference;
import java.util.List;

public abstract class AbstractDatabaseHelper extends SQLiteOpenHelper {

    protected final Context appContext;
    private boolean walEnabled;
    private SoftReference<SQLiteDatabase> cachedDatabase;

    AbstractDatabaseHelper(@NonNull Context context, @NonNull Topic topic, String name, int version) {
        // Topic.DEFAULT uses the bare file name; any other topic gets a prefix, so a topic named
        // "sales" opens "sales_AutoPilot.db".
        super(context, topic.equals(Topic.DEFAULT) ? name : topic.getName() + "_" + name, null, version);
        this.appContext = context.getApplicationContext();

        // Write-ahead logging is only enabled from Jelly Bean on; walEnabled records the outcome
        // so DatabaseHelperManager can choose how to cache this helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setWriteAheadLoggingEnabled(true);
            walEnabled = true;
        }
    }

    // readable and writable access share one cached writable database
    private SQLiteDatabase getOrOpenDatabase() {
        SQLiteDatabase database = null;
        if (cachedDatabase != null) {
            database = cachedDatabase.get();
        }
        // A new database is opened when the soft reference was cleared by garbage collection or
        // the cached one was closed; super.getWritableDatabase also runs onCreate or onUpgrade
        // when the file needs it.
        if (database == null || !database.isOpen()) {
            database = super.getWritableDatabase();
            cachedDatabase = new SoftReference<>(database);
        }
        return database;
    }

    void runCreateMigrations(List<Class> migrations, SQLiteDatabase db) {
        try {
            for (Class clazz : migrations) {
                // Classes that don't implement Migration are skipped; each one that does needs an
                // accessible no-argument constructor for newInstance, and migrations earlier in
                // the list have already changed db when a later one fails.
                if (Migration.class.isAssignableFrom(clazz)) {
                    Migration migration = (Migration) clazz.newInstance();
                    migration.onCreate(db);
                }
            }
        } catch (InstantiationException | IllegalAccessException e) {
            // an instantiation failure silently ends the run
        }
    }

    void runUpgradeMigrations(List<Class> migrations, SQLiteDatabase db, int oldV, int newV) {
        try {
            for (Class clazz : migrations) {
                if (Migration.class.isAssignableFrom(clazz)) {
                    Migration migration = (Migration) clazz.newInstance();
                    // Every migration receives the same old and new version numbers and must
                    // decide for itself which upgrade steps apply.
                    migration.onUpgrade(db, oldV, newV);
                }
            }
        } catch (InstantiationException | IllegalAccessException e) {
            // an instantiation failure silently ends the run
        }
    }

    boolean isWalEnabled() {
        return walEnabled;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getOrOpenDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return getOrOpenDatabase();
    }
}
