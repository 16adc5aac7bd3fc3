/*
 * Keeps the app's SQLite schema as per-version batches of CREATE TABLE statements and applies them
 * in version order. The constructor builds each statement from the column-name constants and files
 * the lists in vSQL under their version number. A new database goes through onCreate, which
 * replays every version from 1. An existing one goes through onUpgrade, which replays only
 * versions above the stored one. Other DAO classes use the public constants as column names in
 * selection strings.
 */
package com.brinovo.smartgate.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    /**
     * Schema version passed to SQLiteOpenHelper; vSQL keys above it are never applied. To add a
     * table, put its statement in a new list under the next version and raise this value.
     * Statements appended to an existing version's list never run on databases already at that
     * version.
     */
    private static int DB_VERSION = 3;
    private static String DB_NAME = "smartgate.db";
    /**
     * Statement batches for versions 1, 2 and 3. Each is filled once in the constructor and then
     * stored in vSQL.
     */
    private List<String> v1SQL = new ArrayList<String>();
    private List<String> v2SQL = new ArrayList<String>();
    private List<String> v3SQL = new ArrayList<String>();

	public final static String USER_UID = "user_uid";
    public final static String USER_NAME = "user_name";
    public final static String USER_PHOTO = "user_photo";
    public final static String USER_NICKNAME = "user_nickname";
    public final static String CURRENT_USER = "current_user";

	public final static String CHAT_GROUP = "chat_group";
	public final static String TABLE_ID = "_id";
	/**
	 * Same string as LESSON_UID, so either constant addresses the lesson_uid column.
	 */
	public final static String TABLE_SELECT = "lesson_uid";
    public final static String BODY = "body";
    public final static String CREATE_DATE = "create_date";
    public final static String MESSAGE_TYPE = "message_type";
    public final static String VOICE_TIME = "voice_time";
    public final static String ROOM_JID = "room_jid";
    public final static String RES_ADDRESS = "res_address";
    public final static String SHOT_ADDRESS = "shot_address";

	public final static String COUESE_TABLE = "course_table";
	/**
	 * Same string as USER_UID, so course_table's column and the user_uid column of the other
	 * tables share one name. Selections built with either constant match it.
	 */
	public final static String SCHOOL_UID = "user_uid";
	public final static String LESSON_UID = "lesson_uid";
	public final static String TRAIN_UID = "train_uid";
	public final static String LESSON_NAME = "lesson_name";
	public final static String STUDY_PROGRESS = "study_progress";
	public final static String TYPE_CODE = "type_code";
	public final static String LESSON_HOUR = "lesson_hour";
	public final static String END_TIME = "endTime";
	public final static String LESSON_IMAGE = "lesson_image";
	public final static String LESSON_INTEGRAL = "lesson_integral";

	public final static String COURSE_POSITION = "course_position";
    public final static String COURSEWARE_HASH = "courseware_hash";
    public final static String COURSEWAREFILE_NAME = "coursewarefile_name";
	public final static String COURSE_RECORD = "course_record";

	public final static String COURSE_DOWNLOAD = "course_download";
    public final static String CACHE_STATUS = "cache_status";
    public final static String CACHE_PROGRESS = "cache_progress";

	public final static String PAPER_EXAM_INFO = "paper_exam_info";
	public final static String USER_ANSWER = "user_answer";
	public final static String QUESTION_INDEX = "question_index";
	public final static String SUBQUESTION_INDEX = "subquestion_index";
	public final static String CONTINUE_OR_SUBMIT = "continue_or_submit";
	public final static String COURSEWARE_INFO = "courseware_info";
    public final static String COURSEWARE_NAME = "Courseware_Name";
    public final static String COURSEWARE_TYPE = "courseware_type";
    public final static String COURSEWARE_LENGTH = "courseware_length";
    public final static String COURSEWARE_DURATION = "courseware_duration";
    public final static String CURRENT_POSITION = "current_position";

    /**
     * These two are different column names and not interchangeable. EXAM_ALLOW_TIME belongs to
     * exam_remaining_time, and ALLOW_EXAM_TIME to exam_useranswer.
     */
    public final static String EXAM_ALLOW_TIME = "exam_allow_time";
    public final static String ALLOW_EXAM_TIME = "allow_exam_time";
    /**
     * Used as the name of the version 2 table, not as a column.
     */
    public final static String EXAM_REMAINING_TIME = "exam_remaining_time";

	public final static String EXAM_UID = "exam_uid";
	public final static String PAPER_TYPE_CODE = "paper_type_code";
	/**
	 * Name of the version 1 table that holds exam answers and progress.
	 */
	public final static String EXAM_USERANSWER = "exam_useranswer";

	public final static String EXAM_GRADE_UID = "exam_grade_uid";
	public final static String EXAM_ARRANGE_UID = "exam_arrange_uid";
	/**
	 * Maps a schema version to the statements that bring the database up to it. Lint's SparseArray
	 * suggestion is suppressed for this Integer-keyed map.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<String>> vSQL = new HashMap<Integer, List<String>>();

	/**
	 * The batches are complete before any database is opened. SQLiteOpenHelper calls onCreate or
	 * onUpgrade only later, on the first getReadableDatabase or getWritableDatabase.
	 */
	public DBHelper(Context mContext) {
		super(mContext, DB_NAME, null, DB_VERSION);
		String chat_group_sql = "CREATE TABLE " + CHAT_GROUP + " (" + TABLE_ID
				+ " integer primary key autoincrement, "
				+ ROOM_JID + " varchar(30), "
                + USER_NAME + " nvarchar(20), "
				+ BODY + " text, "
				+ USER_PHOTO + " nvarchar(40), "
				+ CREATE_DATE + " varchar(40), "
                + MESSAGE_TYPE + " integer, "
                + RES_ADDRESS + " nvarchar(80), "
                + SHOT_ADDRESS + " nvarchar(80), "
                + VOICE_TIME + " integer, "
                + USER_NICKNAME + " nvarchar(30), "
                + CURRENT_USER + " nvarchar(20))";

        // SQLite maps declared types such as long and float to storage classes by its affinity
        // rules and does not enforce varchar or nvarchar lengths.
        String course_info_sql = "CREATE TABLE " + COURSEWARE_INFO + " (" + TABLE_ID
                + " integer primary key autoincrement, "
                + USER_UID + " varchar(40), "
                + LESSON_UID + " varchar(50), "
                + COURSEWARE_NAME + " nvarchar(40), "
                + COURSEWARE_TYPE + " varchar(15), "
                + COURSEWARE_LENGTH + " long, "
                + COURSEWARE_DURATION + " long, "
                + CURRENT_POSITION + " long)";


        String course_download_sql = "CREATE TABLE " + COURSE_DOWNLOAD + " (" + TABLE_ID
                + " integer primary key autoincrement, "
                + USER_UID + " varchar(30), "
                + LESSON_UID + " varchar(50), "
                + TRAIN_UID + " varchar(50), "
                + CACHE_STATUS + " integer, "
                + CACHE_PROGRESS + " float)";

        String course_record_sql = "CREATE TABLE " + COURSE_RECORD + " (" + TABLE_ID
                + " integer primary key autoincrement, "
                + USER_UID + " varchar(30), "
                + LESSON_UID + " varchar(50), "
                + COURSEWARE_HASH + " varchar(50), "
                + COURSEWAREFILE_NAME + " nvarchar(50), "
                + COURSE_POSITION + "  varchar(20))";

		String exam_useranswer_sql = "CREATE TABLE " + EXAM_USERANSWER + " (" + TABLE_ID
				+ " integer primary key autoincrement, "
				+ USER_UID + " varchar(30), "
				+ EXAM_UID + " varchar(30), "
				+ EXAM_GRADE_UID + " varchar(30), "
				+ EXAM_ARRANGE_UID + " varchar(30), "
				+ PAPER_TYPE_CODE + " varchar(10), "
				+ PAPER_EXAM_INFO + " text, "
				+ USER_ANSWER + " text, "
				+ ALLOW_EXAM_TIME + " long, "
				+ QUESTION_INDEX + " integer, "
				+ SUBQUESTION_INDEX + " integer, "
				+ CONTINUE_OR_SUBMIT + " integer)";

		String exam_remaining_down_sql = "CREATE TABLE " + EXAM_REMAINING_TIME + " (" + TABLE_ID
				+ " integer primary key autoincrement, "
				+ USER_UID + " varchar(30), "
				+ EXAM_UID + " varchar(30), "
				+ EXAM_ALLOW_TIME + " integer)";

		String course_file_sql = "CREATE TABLE " + COUESE_TABLE + " (" + TABLE_ID
				+ " integer primary key autoincrement, "
				+ SCHOOL_UID + " varchar(30), "
				+ LESSON_UID + " varchar(50), "
                + TRAIN_UID + " nvarchar(50), "
                + LESSON_NAME + " nvarchar(50), "
                + STUDY_PROGRESS + " int, "
                + TYPE_CODE + " nvarchar(10), "
                + LESSON_HOUR + " nvarchar(10), "
                + END_TIME + " nvarchar(50), "
                + LESSON_IMAGE + " nvarchar(50), "
                + LESSON_INTEGRAL + " nvarchar(10))";




		// Version 1 batch: five tables, none referring to another.
		v1SQL.add(chat_group_sql);
		v1SQL.add(course_info_sql);
        v1SQL.add(course_download_sql);
        v1SQL.add(course_record_sql);
		v1SQL.add(exam_useranswer_sql);
		vSQL.put(1, v1SQL);

		// Version 2 adds only exam_remaining_time.
		v2SQL.add(exam_remaining_down_sql);
		vSQL.put(2,v2SQL);

		// Version 3 adds only course_table.
		v3SQL.add(course_file_sql);
		vSQL.put(3,v3SQL);

    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		 // Treats an empty database as version 0, so every batch from 1 to DB_VERSION runs. With
		 // version 3 that means 1, 2, then 3, creating seven tables.
		 onUpgrade(db, 0, DBHelper.DB_VERSION);
	}

	// 依次执行从 oldVersion+1 到 newVersion 各版本的建表语句
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: a database stored at version 1 and opened with DB_VERSION 3 runs ver 2 and then
		// ver 3, creating exam_remaining_time and course_table. Because the statements are plain
		// CREATE TABLE, replaying a version whose tables already exist makes execSQL throw.
		for (int ver = oldVersion + 1; ver <= newVersion; ver++) {
			List<String> verSQL = vSQL.get(ver);
			// A version with no entry is skipped, so a version bump without a matching list
			// succeeds and changes no schema.
			if (verSQL != null) {
				final int sum = verSQL.size();
				for (int index = 0; index < sum; index++) {
					String SQL = verSQL.get(index);
					db.execSQL(SQL);
				}
			}
		}
	}
}
