/*
 * Creates clund.db at version 1 with one clundnotify table of autoincrement ids and content
 * strings.
 */
package com.brinovo.smartgate.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClundInfoHelper extends SQLiteOpenHelper {

	public ClundInfoHelper(Context context) {
		super(context, "clund.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table clundnotify (_id integer primary key autoincrement ,"
				+ " clundcontent varchar(300))");
	}

	/**
	 * Runs only when the version number passed to super rises. It leaves the schema unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
