/*
 * A generic SQLite DAO. A subclass fixes the entity type, whose class annotation names the table
 * and whose field annotations name the columns. Reflection copies the annotated fields into
 * ContentValues for writes and back from a Cursor for reads. Each public method opens a database
 * from DBHelper and closes it before returning.
 */
package com.brinovo.smartgate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过@ITableName、@IColumn、@IID注解把实体映射到DBHelper建的表
 */
public abstract class DaoSupport<M> {

	private DBHelper helper;
	private Class<M> clazz;

	@SuppressWarnings("unchecked")
	public DaoSupport(Context context) {
		helper = new DBHelper(context);
		// Reads the entity type from the subclass declaration. The concrete DAO must therefore
		// extend DaoSupport directly with a real type argument, as in XDao extends DaoSupport<X>,
		// or this cast fails.
		clazz = (Class<M>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	private String getTableName() {
		// The entity class must carry @ITableName; otherwise getAnnotation returns null and this
		// line throws.
		return clazz.getAnnotation(ITableName.class).value();
	}

	private List<Field> getColumnFields() {
		List<Field> fields = new ArrayList<Field>();
		// Walks from the entity class up through its superclasses, so inherited annotated fields
		// are mapped too.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(IColumn.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	// 把实体中带@IColumn的字段放入values，自增长的ID除外
	protected void fillContentValues(M model, ContentValues values) {
		try {
			for (Field field : getColumnFields()) {
				IID id = field.getAnnotation(IID.class);
				// Auto-increment ids are left out so that SQLite assigns them.
				if (id != null && id.autoIncrement()) {
					continue;
				}
				String key = field.getAnnotation(IColumn.class).value();
				Object value = field.get(model);
				if (value == null) {
					values.putNull(key);
				} else if (value instanceof Integer) {
					values.put(key, (Integer) value);
				} else if (value instanceof Long) {
					values.put(key, (Long) value);
				} else if (value instanceof Float) {
					values.put(key, (Float) value);
				} else {
					// Any other type, such as Boolean or Double, is stored as its toString text.
					values.put(key, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private M fillModel(Cursor cursor) throws Exception {
		// The entity needs an accessible no-argument constructor.
		M model = clazz.newInstance();
		for (Field field : getColumnFields()) {
			int index = cursor.getColumnIndex(field.getAnnotation(IColumn.class).value());
			// A column that was not selected or that holds NULL leaves the field at its default
			// value.
			if (index == -1 || cursor.isNull(index)) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == int.class || type == Integer.class) {
				field.set(model, cursor.getInt(index));
			} else if (type == long.class || type == Long.class) {
				field.set(model, cursor.getLong(index));
			} else if (type == float.class || type == Float.class) {
				field.set(model, cursor.getFloat(index));
			} else {
				// Fields of other types receive a String. If the field is not a String, set
				// throws, and findByCondition stops at that row.
				field.set(model, cursor.getString(index));
			}
		}
		return model;
	}

	public long insert(M model) {
		ContentValues values = new ContentValues();
		fillContentValues(model, values);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
			return db.insert(getTableName(), null, values);
		} finally {
			db.close();
		}
	}

	public List<M> findByCondition(String[] columns, String selection, String[] selectionArgs) {
		List<M> list = new ArrayList<M>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(getTableName(), columns, selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				list.add(fillModel(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}

	public int deleteByCondition(String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// A null selection deletes every row in the table.
			return db.delete(getTableName(), selection, selectionArgs);
		} finally {
			db.close();
		}
	}

	public void insertOrUpdate(String selection, String[] selectionArgs, ContentValues values) {
		insertOrUpdate(getTableName(), selection, selectionArgs, values);
	}

	// 满足条件的记录存在则更新，否则插入
	public void insertOrUpdate(String table, String selection, String[] selectionArgs, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Updates first and inserts only when no row matched. The values should include the
			// columns the selection tests, or the inserted row will not match the same selection
			// the next time.
			if (db.update(table, values, selection, selectionArgs) == 0) {
				db.insert(table, null, values);
			}
		} finally {
			db.close();
		}
	}
}
