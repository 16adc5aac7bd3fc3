/*
 * Records notification texts in the clundnotify table of clund.db and checks whether a text was
 * stored before. Each call opens its own database from ClundInfoHelper and closes it before
 * returning.
 */
package com.brinovo.smartgate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinovo.smartgate.entity.NotifyCountInfo;

public class ClundInfoDao {

	private ClundInfoHelper helper;

	public ClundInfoDao(Context context) {
		helper = new ClundInfoHelper(context);
	}

	/**
	 * Returns true when at least one row's clundcontent exactly equals the argument. Duplicate
	 * rows still give true.
	 */
	public boolean find(String clundcontent) {
		boolean numberstatus = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("clundnotify", null, "clundcontent=?", new String[] { clundcontent }, null, null, null);
		if (cursor.moveToNext())
			numberstatus = true;
		cursor.close();
		db.close();
		return numberstatus;
	}

	public long add(NotifyCountInfo clundinfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("clundcontent", clundinfo.getContent());
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long i = db.insert("clundnotify", null, values);
		db.close();
		return i;
	}
}
