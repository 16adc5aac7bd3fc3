/*
 * Reads and writes rows of the schoolinfo SQLite table, which most queries match on the serviceurl
 * column, through a SchoolOpenHelper built from the caller's Context. Every method takes its own
 * database handle from the helper, runs one query, insert, update, delete or drop, and closes any
 * cursor and the handle before returning, so no connection or cursor lives between calls. Lookups
 * map cursor column positions onto ServiceInfoBean or SchoolManagment setters. Paging pairs
 * findBlackNumberByPage with getTotalPageNumber, and both must be given the same page size.
 */
package com.brinovo.smartgate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brinovo.smartgate.entity.SchoolManagment;
import com.brinovo.smartgate.entity.ServiceInfoBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SchoolDao {
	/**
	 * Source of every database handle; each method asks it for a fresh readable or writable
	 * database and closes that handle itself.
	 */
	private SchoolOpenHelper helper;

	public SchoolDao(Context context) {
		helper = new SchoolOpenHelper(context);
	}

	/**
	 * Returns true when at least one row has this serviceurl; on an empty result moveToNext is
	 * false, so result stays false.
	 */
	public boolean find(String serviceurl) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("schoolinfo", null, "serviceurl=?",
				new String[] { serviceurl }, null, null, null);
		if (cursor.moveToNext()) {
			result = true;
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * Same existence check as find, but it matches on the num column.
	 */
	public boolean findByNum(String num) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("schoolinfo", null, "num=?",
				new String[] { num }, null, null, null);
		if (cursor.moveToNext()) {
			result = true;
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * Projects only the serviceurl column, so a match returns the serviceurl string itself, and
	 * null means no row has it; only the first matching row is read.
	 */
	public String findMode(String serviceurl) {
		String result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("schoolinfo", new String[] { "serviceurl" }, "serviceurl=?",
				new String[] { serviceurl }, null, null, null);
		if (cursor.moveToNext()) {
			result = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return result;
	}
	/**
	 * Returns the isRelate2User text of the first row with this serviceurl, or null when no row
	 * matches.
	 */
	public  String findRelation(String serviceurl){
		String result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("schoolinfo", new String[] { "isRelate2User" }, "serviceurl=?",
				new String[] { serviceurl }, null, null, null);
		if (cursor.moveToNext()) {
			result = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return result;
	}

	
	/**
	 * Builds one ServiceInfoBean per row; cursor indexes 0 to 7 follow the projection array, so
	 * adding or reordering a column there means shifting every index below. An empty table yields
	 * an empty list, not null.
	 */
	public List<ServiceInfoBean> findAll() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("schoolinfo", new String[]{"account","name","serviceurl","password","num","service_users","isRelate2User","isFromService"}, null, null, null,
				null, null);
		List<ServiceInfoBean> infos = new ArrayList<ServiceInfoBean>();
		while (cursor.moveToNext()) {
				String account=  cursor.getString(0);
				String name=cursor.getString(1);
				String serviceurl=cursor.getString(2);
				String password=cursor.getString(3);
				String num=cursor.getString(4);
				int service_users=cursor.getInt(5);
				String isRelate2User=cursor.getString(6);
				String isFromService=cursor.getString(7);
				ServiceInfoBean info = new ServiceInfoBean();
				info.setAccount(account);
				info.setCommany_name(name);
				info.setPassword(password);
				info.setServiceUrl(serviceurl);
				info.setRegister_code(num);
				info.setService_users(service_users);
				info.setIsFromService(isFromService);
				info.setIsRelate2User(isRelate2User);
				infos.add(info);
		}
		cursor.close();
		db.close();
		return infos;
	}
	/**
	 * Always returns a bean: when no row matches, the caller gets a fresh ServiceInfoBean with no
	 * setter called, so absence has to be checked with find or by inspecting the fields.
	 */
	public ServiceInfoBean findAllByServiceUrl(String serviceByurl) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("schoolinfo", new String[]{"account","name","serviceurl","password","num","service_users","isRelate2User","isFromService"},  "serviceurl=?",new String[]{serviceByurl}, null,
				null, null);
		ServiceInfoBean info = new ServiceInfoBean();
		if (cursor.moveToNext()) {
				String account=  cursor.getString(0);
				String name=cursor.getString(1);
				String serviceurl=cursor.getString(2);
				String password=cursor.getString(3);
				String num=cursor.getString(4);
				int service_users=cursor.getInt(5);
				String isRelate2User=cursor.getString(6);
				String isFromService=cursor.getString(7);
				info.setAccount(account);
				info.setCommany_name(name);
				info.setPassword(password);
				info.setServiceUrl(serviceurl);
				info.setNum(num);
				info.setService_users(service_users);
				info.setIsRelate2User(isRelate2User);
				info.setIsFromService(isFromService);
		}
		cursor.close();
		db.close();
		return info;
	}

	/**
	 * Returns one page of account and name pairs, with pagenumber counted from zero. With 30 rows
	 * and maxSize 10, page 0 fetches ids 30 down to 21; addFirst reverses each row's position, so
	 * the list comes back as 21 up to 30.
	 */
	public LinkedList<SchoolManagment> findBlackNumberByPage(int pagenumber, int maxSize) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select account,name,password from schoolinfo order by _id desc limit ? offset ? ";
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(maxSize),
			String.valueOf(pagenumber * maxSize) });
		LinkedList<SchoolManagment> infos = new LinkedList<SchoolManagment>();
		while (cursor.moveToNext()) {
			String account = cursor.getString(0);
			String name = cursor.getString(1);
			SchoolManagment info = new SchoolManagment();
			info.setAccount(account);
			info.setName(name);
			infos.addFirst(info);
		}
		cursor.close();
		db.close();
		return infos;
	}

	/**
	 * Counts rows by loading all of them and reading getCount, then rounds up. For example, 25
	 * rows with maxSize 10 gives 2 remainder 5, so 3 pages; 20 rows gives exactly 2; an empty
	 * table gives 0. A maxSize of 0 throws ArithmeticException at the modulo.
	 */
	public int getTotalPageNumber(int maxSize) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from schoolinfo ";
		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count % maxSize == 0 ? count / maxSize : count / maxSize + 1;
	}

	/**
	 * Inserts a row built from a SchoolManagment and returns the new row id, or -1 when
	 * SQLiteDatabase.insert fails; service_users is not written here.
	 */
	public long add(SchoolManagment school) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("account", school.getAccount());
		values.put("name", school.getName());
		values.put("password", school.getPassword());
		values.put("serviceurl", school.getServiceUrl());
		values.put("num", school.getNum());
		values.put("isRelate2User", school.getNum());
		values.put("isFromService", school.getNum());
		long id = db.insert("schoolinfo", null, values);
		db.close();
		return id;
	}
	
	/**
	 * Writes the same eight columns that findAll reads, taking them from the matching bean
	 * getters, and returns the new row id or -1 on failure.
	 */
	public long addServiceInfo(ServiceInfoBean bean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("account", bean.getAccount());
		values.put("name", bean.getCommany_name());
		values.put("password", bean.getPassword());
		values.put("serviceurl", bean.getServiceUrl());
		values.put("num", bean.getRegister_code());
		values.put("service_users", bean.getService_users());
		values.put("isRelate2User", bean.getIsRelate2User());
		values.put("isFromService", bean.getIsFromService());
		long id = db.insert("schoolinfo", null, values);
		db.close();
		return id;
	}

	/**
	 * Updates the rows whose serviceurl matches. Null or empty strings and a service_users of zero
	 * or less leave that column unchanged, so this method cannot clear a value or set
	 * service_users to 0. If every argument is skipped, values is empty and SQLiteDatabase.update
	 * throws IllegalArgumentException.
	 */
	public boolean update(String serviceurl, String newname, String newaccount,String password,String num,int service_users,String isRelate2User) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(newname)) {
			values.put("name", newname);
		}
		if (!TextUtils.isEmpty(newaccount)) {
			values.put("account", newaccount);
		}
		if (!TextUtils.isEmpty(serviceurl)) {
			values.put("serviceurl", serviceurl);
		}

		if (!TextUtils.isEmpty(password)) {
			values.put("password", password);
		}
		if (!TextUtils.isEmpty(num)) {
			values.put("num", num);
		}
		if (0<service_users) {
			values.put("service_users", service_users);
		}
		if (!TextUtils.isEmpty(isRelate2User)) {
			values.put("isRelate2User", isRelate2User);
		}
	
		
		int affectraw = db.update("schoolinfo", values, "serviceurl=?",
				new String[] { serviceurl });
		db.close();
		return affectraw == -1 ? false : true;
	}

	/**
	 * Removes every row whose serviceurl matches the argument.
	 */
	public boolean delete(String serviceurl) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int affectedrow = db.delete("schoolinfo", "serviceurl=?",
				new String[] { serviceurl });
		db.close();
		return affectedrow == -1 ? false : true;
	}

	/**
	 * Drops the table, then runs the helper's onCreate on the same open handle so its creation
	 * statements execute again before the handle closes; "if exists" keeps the drop from failing
	 * when the table is already gone.
	 */
	public void deleteTable() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("drop table  if exists schoolinfo");
		helper.onCreate(db);
		
		db.close();
	}

}
