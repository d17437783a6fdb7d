/*
 * Looks up a phone number's location in a read-only SQLite file shipped as a raw resource.
 * copyDBFromRaw must run first: it sets the shared dbFile path and copies the resource only when
 * the file is absent. Callers then pair openDatabase and closeDatabase around getAddress, and a
 * counter keeps one shared connection open while any caller holds it. All methods synchronize on
 * the class, so lookups run one at a time.
 */
package com.valrotec.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsavo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 号码归属地数据库：res/raw/numberaddress 复制到应用的 databases 目录后查询
 * （data1: id = 号码前7位, outkey；data2: id, location）
 */
public class NumberAddressDBUtils {

	private static final String DB_NAME = "numberaddress.db";

	private static File dbFile;
	private static SQLiteDatabase database;
	// 多个线程各自 open/close，最后一个 close 时才关闭
	private static int openCount;

	public static synchronized void copyDBFromRaw(Context context) {
		dbFile = context.getDatabasePath(DB_NAME);
		if (dbFile.exists()) {
			return;
		}
		// Creates the databases directory, which may not exist yet.
		dbFile.getParentFile().mkdirs();
		try {
			InputStream is = context.getResources().openRawResource(R.raw.numberaddress);
			FileOutputStream fos = new FileOutputStream(dbFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
		} catch (IOException e) {
			// A partial copy is deleted, so the next call copies again instead of treating the
			// file as complete.
			dbFile.delete();
			e.printStackTrace();
		}
	}

	public static synchronized void openDatabase() {
		if (openCount == 0) {
			database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
		openCount++;
	}

	public static synchronized void closeDatabase() {
		// The connection closes only when the last holder releases it. For example, two opens and
		// one close leave it open.
		if (--openCount == 0) {
			database.close();
			database = null;
		}
	}

	/**
	 * 按号码前7位查询归属地，查不到（或号码不足7位）时为空字符串
	 */
	public static synchronized String getAddress(String number) {
		String location = "";
		if (number.length() < 7) {
			return location;
		}
		// The nested query maps the first seven digits to an outkey in data1, then that outkey to
		// a location in data2. When no row matches, the empty default is returned.
		Cursor cursor = database.rawQuery(
				"select location from data2 where id=(select outkey from data1 where id=?)",
				new String[] { number.substring(0, 7) });
		if (cursor.moveToNext()) {
			location = cursor.getString(0);
		}
		cursor.close();
		return location;
	}
}
