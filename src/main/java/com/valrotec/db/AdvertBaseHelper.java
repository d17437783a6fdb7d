/*
 * SQLite helper for one advert table keyed by a position type. It creates the table and drops it
 * on upgrade, and it offers reading and clearing all rows of one type.
 */
package com.valrotec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地广告库 "advert_db"：按位置类型保存的广告图片（bitmap）、名称（name）和链接（bitmap_link）
 */
public class AdvertBaseHelper extends SQLiteOpenHelper {

	private static final String TABLE = "advert";

	/**
	 * The database name and version come from the caller; changing the version runs onUpgrade.
	 */
	public AdvertBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE
				+ " (_id integer primary key autoincrement, type integer, name text, bitmap blob, bitmap_link text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table and all stored adverts, then creates it empty again.
		db.execSQL("drop table if exists " + TABLE);
		onCreate(db);
	}

	/**
	 * Returns columns in the order name, bitmap, bitmap_link (indexes 0, 1, 2); the caller owns
	 * the cursor and must close it.
	 */
	public Cursor queryByType(int type) {
		return getReadableDatabase().rawQuery("select name, bitmap, bitmap_link from " + TABLE + " where type=?",
				new String[] { String.valueOf(type) });
	}

	public void delete(int type) {
		// Removes every row of that type at once; a type with no rows changes nothing.
		getWritableDatabase().delete(TABLE, "type=?", new String[] { String.valueOf(type) });
	}
}
