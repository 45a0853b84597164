/*
 * Contract each table owner implements so the database helpers can create its schema and move it
 * between versions.
 */
package net.vallara.autopilot.core.database;

import android.database.sqlite.SQLiteDatabase;

public interface Migration {

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
