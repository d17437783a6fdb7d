/*
 * Shows the user's account, phone number and balance on one screen, reading every value from
 * static fields on Common that this class never fetches or stores. onCreate fills the text views,
 * then wires a back button that closes the screen and a refresh button. Both the refresh click and
 * the end of onCreate call Common.isConnNetWork, resetting mRequestNum to zero when it returns 3
 * and showing a no-network toast for any other result.
 */
package com.valrotec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valsavo.R;

public class BalanceActivity extends Activity {
	private String TAG = "BalanceActivity";
	TextView textView1;
	TextView textView2;
	TextView textView3;
	TextView textView4;
	TextView textView5;
	TextView textView6;
	ProgressDialog mProgressDialog = null;
	TextView mTitleView;
	private Button title_btn_back;
	private Button title_btn_ok;
	private String mTime;
	private int mRequestNum = 0;
	private String mQueryFailMSG;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.balance);

		// The title bar comes from shared layout ids; of its buttons only title_btn1 and
		// title_btn4 are made visible here.
		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.balance_title);

		textView1 = (TextView) findViewById(R.id.balance_textVew1);
		textView2 = (TextView) findViewById(R.id.balance_textVew2);
		textView3 = (TextView) findViewById(R.id.balance_textVew3);
		textView4 = (TextView) findViewById(R.id.balance_textVew4);
		textView5 = (TextView) findViewById(R.id.balance_textVew5);

		textView2.setText(Common.iMyPhoneNumber);
		textView1.setText(Common.iAccount);
		// Only Common.iBaoyue equal to 1 takes the plan branch; any other value, including 0,
		// shows Common.balance.
		if (Common.iBaoyue == 1) {

			// monthly plan: show its description, or the balance if there is none
			if (Common.iBycontent == null) {
				
				textView3.setText(Common.balance);
			} else {
				textView3.setText(Common.iBycontent);
			}
		} else {
			textView3.setText(Common.balance);
		}

		title_btn_back = (Button) findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(View.VISIBLE);
		title_btn_back.setText(R.string.app_back_tip);
		title_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_btn_ok = (Button) findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(View.VISIBLE);
		title_btn_ok.setText(R.string.app_refurbish_tip);
		title_btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only a return value of exactly 3 counts as connected; the check runs again on
				// every click instead of reusing the onCreate result.
				if (Common.isConnNetWork(BalanceActivity.this) == 3) {
					mRequestNum = 0;
				} else {
					Toast.makeText(BalanceActivity.this,
							R.string.no_network, 3000).show();
				}

			}
		});
		if (Common.isConnNetWork(BalanceActivity.this) == 3) {
			mRequestNum = 0;
		} else {
			Toast.makeText(BalanceActivity.this, R.string.no_network, 3000)
					.show();
		}
	}

}
