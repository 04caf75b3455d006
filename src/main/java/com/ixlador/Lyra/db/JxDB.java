/*
 * Keeps phone numbers in one SQLite table through a single shared helper; rows are only added and
 * listed. The phone column has no unique constraint, so the same number can be stored more than
 * once.
 */
package com.ixlador.Lyra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，保存登录过的手机号
 */
public class JxDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "jx.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "phone";

	private static JxDB instance;

	private JxDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 单例；close()之后再次使用时会重新打开数据库
	 */
	public static synchronized JxDB getInstance(Context context) {
		// The application context is kept, so the singleton does not hold on to an activity.
		if (instance == null) {
			instance = new JxDB(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it, so the saved numbers are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 查询所有记录，第1列为手机号
	 */
	public Cursor select() {
		// Rows come back in insertion order by _id; the caller owns the returned cursor and closes
		// it.
		return getReadableDatabase().query(TABLE, new String[] { "_id", "phone" },
				null, null, null, null, "_id");
	}

	/**
	 * 新增手机号，返回行id，失败为-1
	 */
	public long insert(String phone) {
		ContentValues values = new ContentValues();
		values.put("phone", phone);
		return getWritableDatabase().insert(TABLE, null, values);
	}

}
