/*
 * Small replacement written for this project for the afinal library's FinalDb (not served by any
 * package registry), from its callers: a small ORM over Android's SQLite. Each bean class gets a
 * table of its simple name, created on first use, with one column a declared field (static and
 * transient fields left out). A field "id" of type int or long is the autoincrement primary key
 * and is never written; a bean without one uses SQLite's implicit rowid. Values are written as
 * parameters (ContentValues); SQL and where clauses given by callers are run as they are.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.tsz.afinal.db.sqlite.DbModel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	/** Called when the stored version differs from the one given to create. */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static final String TAG = "FinalDb";

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db, boolean debug, int version, DbUpdateListener listener) {
		this.db = db;
		this.debug = debug;
		int old = db.getVersion();
		if (old != version) {
			if (old != 0 && listener != null) {
				listener.onUpgrade(db, old, version);
			}
			db.setVersion(version);
		}
	}

	/** Database dbName in the application's database directory. */
	public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			DbUpdateListener listener) {
		return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null),
				isDebug, dbVersion, listener);
	}

	/** Database dbName in targetDirectory, which is created if missing. */
	public static FinalDb create(Context context, String targetDirectory, String dbName, boolean isDebug,
			int dbVersion, DbUpdateListener listener) {
		File dir = new File(targetDirectory);
		dir.mkdirs();
		return new FinalDb(SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null),
				isDebug, dbVersion, listener);
	}

	public void save(Object entity) {
		String table = checkTable(entity.getClass());
		db.insert(table, null, values(entity));
	}

	/** Writes the entity's non-null fields into the rows matching strWhere. */
	public void update(Object entity, String strWhere) {
		String table = checkTable(entity.getClass());
		ContentValues values = values(entity);
		if (values.size() > 0) {
			db.update(table, values, strWhere, null);
		}
	}

	/** The first row of the query, or null when it has none. */
	public DbModel findDbModelBySQL(String sql) {
		log(sql);
		Cursor cursor = db.rawQuery(sql, null);
		try {
			return cursor.moveToNext() ? new DbModel(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public List<DbModel> findDbModelListBySQL(String sql) {
		log(sql);
		List<DbModel> list = new ArrayList<DbModel>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				list.add(new DbModel(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private void log(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean isAutoId(Field f) {
		Class<?> t = f.getType();
		return "id".equals(f.getName())
				&& (t == int.class || t == Integer.class || t == long.class || t == Long.class);
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == byte.class || t == Byte.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	/** Creates the class's table if this instance has not yet done so; returns its name. */
	private synchronized String checkTable(Class<?> type) {
		String table = type.getSimpleName();
		if (!tables.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
			String sep = "";
			for (Field f : columns(type)) {
				sql.append(sep).append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
				if (isAutoId(f)) {
					sql.append(" PRIMARY KEY AUTOINCREMENT");
				}
				sep = ", ";
			}
			sql.append(')');
			log(sql.toString());
			db.execSQL(sql.toString());
			tables.add(type);
		}
		return table;
	}

	/** The entity's non-null field values, the autoincrement id left out. */
	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		for (Field f : columns(entity.getClass())) {
			if (isAutoId(f)) {
				continue;
			}
			Object v;
			try {
				v = f.get(entity);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			String name = f.getName();
			if (v == null) {
				continue;
			} else if (v instanceof Boolean) {
				values.put(name, (Boolean) v ? 1 : 0);
			} else if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
				values.put(name, ((Number) v).longValue());
			} else if (v instanceof Float || v instanceof Double) {
				values.put(name, ((Number) v).doubleValue());
			} else {
				values.put(name, v.toString());
			}
		}
		return values;
	}
}
