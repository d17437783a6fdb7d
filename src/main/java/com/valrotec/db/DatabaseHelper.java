package com.valrotec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地文字信息库 "msg_db"：每类一行（2 资费, 4 帮助, 5 关于, 7 优惠, 8 推荐说明, 10 分享内容），
 * 列 version 和 string
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TABLE = "msg";

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE + " (type integer primary key, version text, string text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + TABLE);
		onCreate(db);
	}

	/**
	 * 某类信息的游标（没有时为空游标，不为 null）
	 */
	public Cursor getCursor(int type) {
		return getReadableDatabase().rawQuery("select version, string from " + TABLE + " where type=?",
				new String[] { String.valueOf(type) });
	}
}
