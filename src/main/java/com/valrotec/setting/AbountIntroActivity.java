/*
 * Displays an about text kept in a local SQLite table, reading the row for type 5 once when the
 * screen opens and again from the callback given to DatabaseHelper.fetch, so the view shows cached
 * text first and the re-read text when that callback runs.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrotec.db.DatabaseHelper;
import com.valsavo.R;

public class AbountIntroActivity extends Activity {

	private static final String tag = "ChargeInfoActivity";

	private Handler mHandler;
	private String mInfo;
	private ProgressDialog mProgressDialog;
	private String mReturnErrMSG;

	private TextView mText;
	private Button title_btn_back;
	private Button title_btn_ok;

	private String introMsg = "";
	private ProgressDialog progressDialog = null;

	/**
	 * Row type selected in both getLocalMsg and the fetch call; both must use the same value or
	 * the refresh would read a different row.
	 */
	private int type = 5;
	private String version = "1.0";

	private TextView mTitleView;

	private String TAG = "AbountIntroActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.app_about);

		mText = (TextView) this.findViewById(R.id.about_msg);

		// An empty result, from a missing row or a null cursor, leaves the layout's own text in
		// place instead of blanking it.
		introMsg = getLocalMsg();
		if ((introMsg != null) && (introMsg.length() > 0)) {

			// Stored text holds the two characters backslash and n rather than real line breaks,
			// so they are turned into newlines before display.
			mText.setText(introMsg.replace("\\n", "\n"));
		}
		DatabaseHelper.fetch(this, type, new Runnable() {
			public void run() {
				// Re-reads the table instead of using any value passed in, so the text shown is
				// whatever getLocalMsg finds at that moment; an empty row here blanks the view.
				mText.setText(getLocalMsg().replace("\\n", "\n"));
			}
		});

		title_btn_back = (Button) this.findViewById(R.id.title_btn1);
		// Both title buttons are hidden, so closing this screen happens through the system back
		// action; their finish listeners remain wired.
		title_btn_back.setVisibility(View.INVISIBLE);
		title_btn_back.setText(R.string.app_back_tip);
		title_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AbountIntroActivity.this.finish();
			}
		});

		title_btn_ok = (Button) this.findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(View.INVISIBLE);
		title_btn_ok.setText(R.string.app_close_tip);
		title_btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AbountIntroActivity.this.finish();
			}
		});
	}

	/**
	 * Opens a fresh helper on msg_db for each call, copies the first matching row's version into
	 * the field and returns its string column, or "" when nothing matches.
	 */
	private String getLocalMsg() {
		String string = "";
		DatabaseHelper databaseHelper = new DatabaseHelper(AbountIntroActivity.this, "msg_db", null, 1);
		Cursor mCursor = databaseHelper.getCursor(type);

		if ((mCursor != null) && (mCursor.getCount() > 0)) {
			// Only the first row is read; any other rows of the same type are ignored.
			mCursor.moveToFirst();
			version = mCursor.getString(mCursor.getColumnIndex("version"));
			string = mCursor.getString(mCursor.getColumnIndex("string"));
			mCursor.close();
			mCursor = null;
			databaseHelper.close();
			databaseHelper = null;
		} else {
			// The cursor can be null here, so it is closed only when present, while the helper is
			// closed on both paths.
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = null;
			databaseHelper.close();
			databaseHelper = null;
			string = "";
		}
		return string;
	}

}
