/*
 * Small replacement written for this project for the afinal library's DbModel (not served by any
 * package registry), from its callers: one row of a query made with FinalDb, column name to value.
 */
package net.tsz.afinal.db.sqlite;

import android.database.Cursor;

import java.util.HashMap;

public class DbModel {

	private final HashMap<String, String> values = new HashMap<String, String>();

	/** Copies the cursor's current row; every value is kept as its text form (NULL as null). */
	public DbModel(Cursor cursor) {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			values.put(cursor.getColumnName(i), cursor.getString(i));
		}
	}

	public String getString(String column) {
		return values.get(column);
	}

	public int getInt(String column) {
		return Integer.parseInt(values.get(column));
	}
}
