/*
 * Shows offer text kept in the local message database under type 7. It follows the same flow as
 * the help screen: show the stored row at once, then let DatabaseHelper.fetch run a callback that
 * reads the row and shows it again. Unlike the help screen, the reader returns null rather than an
 * empty string when nothing is stored.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrotec.db.DatabaseHelper;
import com.valsavo.R;

public class NewFavourableActivity extends Activity {
	private static final String tag = "";

	private TextView mText;

	private ProgressDialog mProgressDialog;
	private String mReturnMSG;
	private Handler mHandler;

	private String introMsg = "";
	private ProgressDialog progressDialog = null;
	private String mInfo = "";
	private String version = "1.0";

	private int type = 7;

	private String TAG = "NewFavourableActivity";
	private ImageButton title_btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newfavourable);

		mText = (TextView) findViewById(R.id.newfavourable_msg);

		introMsg = this.getLocalMsg();
		// The null check matters because getLocalMsg returns null when no row is stored. Otherwise
		// backslash-n pairs become real line breaks before display.
		if (introMsg != null && introMsg.length() > 0) {

			mText.setText(introMsg.replace("\\n", "\n"));
		}
		DatabaseHelper.fetch(this, type, new Runnable() {
			public void run() {
				mText.setText(getLocalMsg().replace("\\n", "\n"));
			}
		});

		title_btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_btn_back.setVisibility(1);
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 从本地获取优惠信息
	 */
	private String getLocalMsg() {
		// Stays null unless the cursor has a row, in which case the version field is also updated
		// from that row. Both branches close the cursor and helper before returning.
		String msg = null;
		DatabaseHelper helper = new DatabaseHelper(NewFavourableActivity.this,
				"msg_db", null, 1);
		Cursor cursor = helper.getCursor(type);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			version = cursor.getString(cursor.getColumnIndex("version"));
			msg = cursor.getString(cursor.getColumnIndex("string"));
			cursor.close();
			helper.close();
		} else {
			cursor.close();
			helper.close();
		}

		return msg;

	}

}
