/*
 * Opens the local SQLite file school.db at schema version 1 and builds its single schoolinfo table
 * the first time that file is created.
 */
package com.brinovo.smartgate.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SchoolOpenHelper extends SQLiteOpenHelper {

	public SchoolOpenHelper(Context context) {
		super(context, "school.db", null, 1);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when school.db does not exist yet; _id numbers rows automatically, and every
		// other column holds text except service_users, which is an integer.
		db.execSQL("create table schoolinfo (_id integer primary key autoincrement , account varchar(50), name varchar(100),serviceurl varchar(200),password varchar(50),num varchar(50),service_users integer,isRelate2User varchar(20),isFromService varchar(10))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
