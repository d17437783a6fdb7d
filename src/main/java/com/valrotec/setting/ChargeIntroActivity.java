/*
 * Shows an introduction text kept in a local database row of type 2. onCreate shows the stored
 * text at once if there is any. It then hands DatabaseHelper.fetch a callback that re-reads the
 * row and replaces the text. Escaped "\n" sequences in the stored text become real line breaks.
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

public class ChargeIntroActivity extends Activity {
	private static final String tag="ChargeInfoActivity";
	private TextView mText;
	private String introMsg = "";
	private ImageButton title_btn_back;
	private ProgressDialog progressDialog = null;
	/**
	 * Row type passed both to getCursor and to DatabaseHelper.fetch.
	 */
	private int type = 2;
	private String mInfo;
	private String mReturnErrMSG;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	private String version = "1.0";
	private String TAG = "ChargeIntroActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargeintro);
		mText = (TextView)findViewById(R.id.chargeintro_msg);
		introMsg = getLocalMsg();
		if(introMsg != null && introMsg.length() > 0){
			mText.setText(introMsg.replace("\\n", "\n"));
		}
		DatabaseHelper.fetch(this, type, new Runnable() {
			public void run() {
				mText.setText(getLocalMsg().replace("\\n", "\n"));
			}
		});
		title_btn_back=(ImageButton)findViewById(R.id.btn_back);
		title_btn_back.setVisibility(View.INVISIBLE);
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Opens msg_db and reads the first row for type. It returns that row's string column and sets
	 * version from the same row. With no row it returns an empty string and leaves version
	 * unchanged. The cursor and the helper are closed on both paths.
	 */
	private String getLocalMsg(){
		String localMsg = "";
		DatabaseHelper mDbh = new DatabaseHelper(this, "msg_db", null, 1);
		Cursor cr = mDbh.getCursor(type);
		if(cr != null&&cr.getCount()>0){
			cr.moveToFirst();
			version = cr.getString(cr.getColumnIndex("version"));
			localMsg = cr.getString(cr.getColumnIndex("string"));
			cr.close();
			mDbh.close();
		}else{
			if(cr != null){
				cr.close();
			}
			mDbh.close();
		}
		return localMsg;
	}
}
