/*
 * Entry screen for users who are not logged in; each button hands off to the matching screen.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrotec.setting.BangDingActivity;
import com.valrotec.setting.RegisterActivity;
import com.valsavo.R;

/**
 * 未登录时的起始页：“登录”进登录页，“注册”进注册页。这两页按返回键会重新打开本页，
 * 所以离开时本页关闭。
 */
public class StartActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		findViewById(R.id.start_login_btn).setOnClickListener(this);
		findViewById(R.id.start_register_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only these two button ids react; any other view id falls through the switch and does
		// nothing.
		switch (v.getId()) {
		case R.id.start_login_btn:
			startActivity(new Intent(this, BangDingActivity.class));
			// Finishing right after starting the next screen keeps this page out of the back
			// stack.
			finish();
			break;
		case R.id.start_register_btn:
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		}
	}
}
