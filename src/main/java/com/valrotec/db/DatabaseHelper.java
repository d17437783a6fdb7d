/*
 * Keeps one text row per message type in a local SQLite table and refreshes it from the server.
 * fetch builds a signed POST, parses the reply with Gson and, on code 1, writes the content
 * through a new helper on database "msg_db" version 1, then runs saved. getCursor reads the row
 * back through whatever helper instance the caller holds. The primary key on type, created in
 * onCreate, means each type has at most one row.
 */
package com.valrotec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valrotec.Common;
import com.valrotec.bean.QRCodeBean;
import com.valrotec.utils.AppUtils;

/**
 * 本地文字信息库 "msg_db"：每类一行（2 资费, 4 帮助, 5 关于, 7 优惠, 8 推荐说明, 10 分享内容），
 * 列 version 和 string；fetch 从服务器取来存入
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
		// Any change of schema version drops every stored text and recreates an empty table; the
		// rows come back only through later fetch calls.
		db.execSQL("drop table if exists " + TABLE);
		onCreate(db);
	}

	/**
	 * 从服务器取某类信息（/api/article/detail 的 content）存入本地库，存好后在主线程执行 saved
	 */
	public static void fetch(final Context context, final int type, final Runnable saved) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("type", String.valueOf(type));
		// Seconds since the epoch; the same string goes into both the "time" parameter and the
		// token hash, so the two always agree.
		String time = Long.toString(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time", time);
		// The token is the MD5 of "agent_id=…&type=…" followed directly by the time string and
		// Common.tianhanKey, with no separator before the time.
		params.addBodyParameter("token", AppUtils.md5("agent_id=" + Common.iAgentId + "&type=" + type + time + Common.tianhanKey));
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/article/detail", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				QRCodeBean qr;
				try {
					qr = new Gson().fromJson(response.result, QRCodeBean.class);
				} catch (Exception e) { // 不是 JSON 的应答（如网页）不存
					return;
				}
				// Only code 1 is stored; any other code, or a null parse result, leaves the stored
				// row untouched and saved is not run.
				if (qr != null && qr.getCode() == 1) {
					DatabaseHelper helper = new DatabaseHelper(context, "msg_db", null, 1);
					// "replace into" swaps out the whole row keyed by type, so a column not listed
					// here, version, is null in the new row.
					helper.getWritableDatabase().execSQL("replace into " + TABLE + " (type, string) values (?, ?)",
							new Object[] { type, qr.getData().getContent() });
					helper.close();
					saved.run();
				}
			}
		});
	}

	/**
	 * 某类信息的游标（没有时为空游标，不为 null）
	 */
	public Cursor getCursor(int type) {
		// type is bound as a selection argument rather than joined into the SQL; the returned
		// cursor is the caller's to close.
		return getReadableDatabase().rawQuery("select version, string from " + TABLE + " where type=?",
				new String[] { String.valueOf(type) });
	}
}
