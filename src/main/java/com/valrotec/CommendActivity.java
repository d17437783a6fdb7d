/*
 * Shows a recommendation text read from the local msg_db table, with a button that opens the page
 * for sending a recommendation. The text for type 8 is read once at startup and again inside the
 * Runnable given to DatabaseHelper.fetch, so the text is set again when fetch runs that Runnable.
 * Both reads go through getLocalMsg, which also copies the row's version into the version field.
 */
package com.valrotec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrotec.db.DatabaseHelper;
import com.valsavo.R;

public class CommendActivity extends Activity{
    
    private Button title_btn_back,title_btn_ok;
	private TextView mTitleView;
    private Handler mHandler;
    private String mInfo;
    private ProgressDialog mProgressDialog;
    private String SedSmsMsg = "";
    private String mShareContent = "";
    private TextView mText;
    private ProgressDialog progressDialog = null;
    private String introMsg = "";
	private String version = "1.0";
    /**
     * Key passed to getCursor and fetch to select this page's message row.
     */
    private int type = 8;
	private String TAG = "CommendActivity";
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commend);
        /*一下部分对title进行设定*/
        mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.app_commend_3);
        mText = (TextView) findViewById(R.id.commend_msg);
        introMsg = getLocalMsg();
        if (introMsg != null && introMsg.length() > 0) {
            // Literal backslash-n pairs in the stored text become real line breaks. An empty
            // result leaves the text set by the layout.
            mText.setText(introMsg.replace("\\n", "\n"));
        }
        // The Runnable reads the table again instead of taking a value from fetch, so it shows
        // whatever row exists when it runs.
        DatabaseHelper.fetch(this, type, new Runnable() {
            public void run() {
                mText.setText(getLocalMsg().replace("\\n", "\n"));
            }
        });
        title_btn_back = (Button)findViewById(R.id.title_btn1);
        title_btn_back.setVisibility(1);
        title_btn_back.setText(R.string.app_back_tip);
        title_btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommendActivity.this.finish();
            }
        });
        title_btn_ok=(Button)findViewById(R.id.title_btn4);
        title_btn_ok.setVisibility(View.VISIBLE);
        title_btn_ok.setText(R.string.app_commend_1);
        title_btn_ok.setOnClickListener(new View.OnClickListener() {
        	/*点击立即推荐，跳转至立即推荐页面*/
            public void onClick(View v) {
                Intent _Intent = new Intent(CommendActivity.this,CommendNowActivity.class);
                CommendActivity.this.startActivity(_Intent);
            }
        });
    }
    
    /**
     * Reads the row with key 10. A row with empty text falls back to the app_commend_5 string, and
     * when there is no row SedSmsMsg keeps its earlier value.
     */
    private void getShareMsg() {
        DatabaseHelper _DatabaseHelper = new DatabaseHelper(this, "msg_db",
                null, 1);
        Cursor _Cursor = _DatabaseHelper.getCursor(10);
        if (_Cursor != null && _Cursor.getCount() > 0) {
            _Cursor.moveToFirst();
            mShareContent = _Cursor.getString(_Cursor
                    .getColumnIndex("string"));
            if (mShareContent != null && mShareContent.length() > 0) {
                SedSmsMsg = mShareContent;
            } else{
                SedSmsMsg = getString(R.string.app_commend_5);
            }
            _Cursor.close();
            _DatabaseHelper.close();
        } else{
            _Cursor.close();
            _DatabaseHelper.close();
        }

    }

	/**
	 * Returns the string column of the first row for type, or an empty string when there is no
	 * row, so callers can call replace on the result directly. The database helper is closed on
	 * both paths.
	 */
	private String getLocalMsg() {
		String tmp = "";
		DatabaseHelper _DatabaseHelper = new DatabaseHelper(this, "msg_db",
				null, 1);
		Cursor _Cursor = _DatabaseHelper.getCursor(type);
		if (_Cursor != null && _Cursor.getCount() > 0) {
			_Cursor.moveToFirst();
			// Side effect: version is overwritten with the row's version column, and stays 1.0
			// when no row has been read.
			version = _Cursor.getString(_Cursor
					.getColumnIndex("version"));
			tmp = _Cursor.getString(_Cursor
					.getColumnIndex("string"));
			_Cursor.close();
			_DatabaseHelper.close();
		} else{
			_Cursor.close();
			_DatabaseHelper.close();
		}
		return tmp;
	}

    
}
