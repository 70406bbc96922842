// A small replacement of the xUtils 2 library (com.lidroid.xutils), written for this project.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * One SQLite file, xUtils.db. A class is stored in the table named by its full name with '.'
 * turned into '_'; each declared non-static field is a column. A field "id" or "_id" is the
 * autoincrement key, otherwise an "id" key column is added.
 */
public class DbUtils {

	private final SQLiteDatabase mDb;

	private DbUtils(SQLiteDatabase db) {
		mDb = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	private static String table(Class<?> cls) {
		return cls.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean isId(Field f) {
		return f.getName().equals("id") || f.getName().equals("_id");
	}

	public void createTableIfNotExist(Class<?> cls) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(cls)).append(" (");
		String key = "id";
		for (Field f : columns(cls)) {
			if (isId(f)) key = f.getName();
		}
		sql.append(key).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(cls)) {
			if (isId(f)) continue;
			Class<?> t = f.getType();
			// Only int and long, boxed or not, become INTEGER and every other type is TEXT, and
			// save stores each value as its toString text; xUtils picks the column type and
			// conversion per Java type, for example REAL for double and INTEGER 1 or 0 for
			// boolean.
			boolean integer = t == int.class || t == long.class || t == Integer.class || t == Long.class;
			sql.append(", ").append(f.getName()).append(integer ? " INTEGER" : " TEXT");
		}
		try {
			mDb.execSQL(sql.append(')').toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Inserts the object's fields; an id of 0 or null is left to the autoincrement. */
	public void save(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (isId(f) && (v == null || "0".equals(v.toString()))) continue;
				if (v == null) {
					values.putNull(f.getName());
				} else {
					values.put(f.getName(), v.toString());
				}
			}
			mDb.insertOrThrow(table(entity.getClass()), null, values);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> cls) throws DbException {
		createTableIfNotExist(cls);
		try {
			mDb.delete(table(cls), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
		List<DbModel> list = new ArrayList<DbModel>();
		try {
			Cursor c = mDb.rawQuery(sqlInfo.sql, null);
			while (c.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < c.getColumnCount(); i++) {
					model.values.put(c.getColumnName(i), c.getString(i));
				}
				list.add(model);
			}
			c.close();
		} catch (SQLException e) {
			throw new DbException(e);
		}
		return list;
	}
}
