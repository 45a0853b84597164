/*
 * Reads a column of the cursor's current row by column name. getString turns a SQL NULL into an
 * empty string, so callers need no null check.
 */
package net.vallara.autopilot.utils;

import android.database.Cursor;

public class CursorUtils {
	public static String getString(Cursor cursor, String colName) {
		String str = cursor.getString(cursor.getColumnIndex(colName));
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}
	
	public static long getLong(Cursor cursor, String colName) {
		return cursor.getLong(cursor.getColumnIndex(colName));
	}
	
	public static int getInt(Cursor cursor, String colName) {
		return cursor.getInt(cursor.getColumnIndex(colName));
	}	

}
