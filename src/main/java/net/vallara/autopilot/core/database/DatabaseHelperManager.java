/*
 * Process-wide singleton that hands out the SQLiteOpenHelper for a topic. It picks the main
 * database when a migration's class is on MainMigrationList and the config database otherwise. A
 * lookup checks the calling thread's map, then the shared map, then creates a helper under a lock.
 * A helper with write-ahead logging goes only into a ThreadLocal map, while one without it goes
 * into a ConcurrentHashMap that every thread reads.
 */
package net.vallara.autopilot.core.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.Topic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DatabaseHelperManager {

    /**
     * The lookup uses exact class equality, so a subclass of a listed class is routed to the
     * config database.
     */
    private List<Class> mainMigrationClasses = MainMigrationList.getMigrations();
    private final ThreadLocal<Map<Topic, AbstractDatabaseHelper>> threadConfigHelpers = new ThreadLocal<>();
    private final ThreadLocal<Map<Topic, AbstractDatabaseHelper>> threadMainHelpers = new ThreadLocal<>();

    // map of topic to helper, shared across threads
    private volatile Map<Topic, SQLiteOpenHelper> configHelpers = new ConcurrentHashMap<>();
    private volatile Map<Topic, SQLiteOpenHelper> mainHelpers = new ConcurrentHashMap<>();

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        static final DatabaseHelperManager INSTANCE = new DatabaseHelperManager();
    }

    public static DatabaseHelperManager getInstance() {
        return DatabaseHelperManager.InstanceHolder.INSTANCE;
    }

    private DatabaseHelperManager() {
    }

    private boolean usesMainDatabase(@NonNull Class clazz) {
        return mainMigrationClasses.contains(clazz);
    }

    public <T extends Migration> SQLiteOpenHelper getHelper(@NonNull Context context, @NonNull T migration,
                                                            @NonNull Topic topic) {
        if (usesMainDatabase(migration.getClass())) {
            return getMainHelper(context, topic);
        }
        return getConfigHelper(context, topic);
    }

    public SQLiteOpenHelper getConfigHelper(@NonNull Context context, @NonNull Topic topic) {
        Map<Topic, AbstractDatabaseHelper> helpers = threadConfigHelpers.get();
        if (helpers == null) {
            helpers = new HashMap<>();
            threadConfigHelpers.set(helpers);
        }

        AbstractDatabaseHelper sqLiteOpenHelper = helpers.get(topic);
        if (sqLiteOpenHelper != null) {
            return sqLiteOpenHelper;
        }
        // Lock-free fast path; the shared map only ever holds helpers created without write-ahead
        // logging.
        if (configHelpers.containsKey(topic)) {
            return configHelpers.get(topic);
        }
        synchronized (this) {
            // Checked again under the lock so two threads that both missed the fast path don't
            // each create and store a shared helper.
            if (configHelpers.containsKey(topic)) {
                return configHelpers.get(topic);
            }
            // the database itself is only opened on first use, so creating the helper is cheap
            AbstractDatabaseHelper helper = new ConfigDatabaseHelper(context, topic);
            // with write-ahead logging each thread keeps its own helper
            if (helper.isWalEnabled()) {
                helpers.put(topic, helper);
            } else {
                // Without write-ahead logging a single helper is stored for the topic and reused
                // by every thread.
                configHelpers.put(topic, helper);
            }
            return helper;
        }
    }

    /**
     * Same lookup order and caching rules as getConfigHelper, applied to the main-database maps
     * and MainDatabaseHelper.
     */
    public SQLiteOpenHelper getMainHelper(@NonNull Context context, @NonNull Topic topic) {
        Map<Topic, AbstractDatabaseHelper> helpers = threadMainHelpers.get();
        if (helpers == null) {
            helpers = new HashMap<>();
            threadMainHelpers.set(helpers);
        }

        AbstractDatabaseHelper sqLiteOpenHelper = helpers.get(topic);
        if (sqLiteOpenHelper != null) {
            return sqLiteOpenHelper;
        }
        if (mainHelpers.containsKey(topic)) {
            return mainHelpers.get(topic);
        }
        synchronized (this) {
            if (mainHelpers.containsKey(topic)) {
                return mainHelpers.get(topic);
            }
            // the database itself is only opened on first use, so creating the helper is cheap
            AbstractDatabaseHelper helper = new MainDatabaseHelper(context, topic);
            // with write-ahead logging each thread keeps its own helper
            if (helper.isWalEnabled()) {
                helpers.put(topic, helper);
            } else {
                mainHelpers.put(topic, helper);
            }
            return helper;
        }
    }
}
